/*
 * Maps one row of TMOVIMIENTOS as a JPA entity whose identity is the embedded TmovementKey; the
 * other columns are plain fields with getters and setters and no logic. Because @EmbeddedId sits
 * on a field, the persistence provider reads and writes the fields directly. With no @Column, each
 * column name comes from its field name, so renaming a field changes the mapping. Every field is
 * an object type, so each value stays null until it is set or loaded.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An accounting movement: one posted item of a financial message.
 */
@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so pk must be set before persisting. Two instances are the same
     * row only when both parts of the key match by TmovementKey.equals.
     */
    @EmbeddedId
    private TmovementKey pk;

    /**
     * java.sql.Date maps to an SQL DATE with no time of day, unlike the Timestamp parts of the key
     * classes.
     */
    private Date fcontable;
    private String numerocomprobante;
    private String numerodocumento;
    private String ccuenta;
    /**
     * Integer rather than int, so a missing value reads as null instead of 0.
     */
    private Integer cpersona_compania;
    private Integer rubro;
    private String debitocredito;
    private String cgrupobalance;
    private String cmoneda;
    /**
     * BigDecimal keeps the amount exact. Compare amounts with compareTo, because equals also
     * compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal valormonedacuenta;
    /**
     * Stored on its own; nothing here derives it from valormonedacuenta or checks that the two
     * agree.
     */
    private BigDecimal valormonedaoficial;
    private String detalle;
    private String reversado;

    /**
     * JPA needs this no-argument constructor to create instances when loading rows.
     */
    public Tmovement() {
    }

    public TmovementKey getPk() {
        return pk;
    }

    public void setPk(TmovementKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public String getNumerocomprobante() {
        return numerocomprobante;
    }

    public void setNumerocomprobante(String numerocomprobante) {
        this.numerocomprobante = numerocomprobante;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String debitocredito) {
        this.debitocredito = debitocredito;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getValormonedacuenta() {
        return valormonedacuenta;
    }

    public void setValormonedacuenta(BigDecimal valormonedacuenta) {
        this.valormonedacuenta = valormonedacuenta;
    }

    public BigDecimal getValormonedaoficial() {
        return valormonedaoficial;
    }

    public void setValormonedaoficial(BigDecimal valormonedaoficial) {
        this.valormonedaoficial = valormonedaoficial;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getReversado() {
        return reversado;
    }

    public void setReversado(String reversado) {
        this.reversado = reversado;
    }
}
