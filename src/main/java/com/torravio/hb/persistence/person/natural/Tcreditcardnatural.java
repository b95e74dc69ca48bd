/*
 * Persistent row of card data for one natural person, identified by the embedded
 * TcreditcardnaturalKey and read or written through plain getters and setters. Because @EmbeddedId
 * sits on a field, the provider uses field access, so the mapping follows the fields and nothing
 * in persistence depends on the accessors. Amounts are BigDecimal, and dates without a time part
 * are java.sql.Date, which maps to a SQL DATE column.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The credit card of a natural person, with its balances and dates.
 */
@Entity
@Table(name = "TNATURALTARJETASCREDITO")
public class Tcreditcardnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No value is generated for this identifier, so it must be assigned before persisting. JPA
     * does not allow it to change while the entity is managed.
     */
    @EmbeddedId
    private TcreditcardnaturalKey pk;

    private String numerotarjeta;
    private String ccuenta_debito;
    /**
     * Only this amount declares its size: 19 digits and no fractional digits, which schema
     * generation uses for the column. The other amounts get the provider's default precision and
     * scale.
     */
    @Column(precision = 19, scale = 0)
    private BigDecimal pagototal;
    private BigDecimal cupocredito;
    private BigDecimal saldocorriente;
    private BigDecimal montoultimopago;
    /**
     * Each Date field keeps only the day, while the Timestamp in the key also keeps the time.
     */
    private Date fultimopago;
    private Date festadocuenta;
    private Date fvencimiento;
    private Date fultimaactividad;
    private Date fmodificacion;

    /**
     * JPA creates the entity through this no-argument constructor and then fills in the fields.
     */
    public Tcreditcardnatural() {
    }

    public TcreditcardnaturalKey getPk() {
        return pk;
    }

    public void setPk(TcreditcardnaturalKey pk) {
        this.pk = pk;
    }

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    public String getCcuenta_debito() {
        return ccuenta_debito;
    }

    public void setCcuenta_debito(String ccuenta_debito) {
        this.ccuenta_debito = ccuenta_debito;
    }

    public BigDecimal getPagototal() {
        return pagototal;
    }

    public void setPagototal(BigDecimal pagototal) {
        this.pagototal = pagototal;
    }

    public BigDecimal getCupocredito() {
        return cupocredito;
    }

    public void setCupocredito(BigDecimal cupocredito) {
        this.cupocredito = cupocredito;
    }

    public BigDecimal getSaldocorriente() {
        return saldocorriente;
    }

    public void setSaldocorriente(BigDecimal saldocorriente) {
        this.saldocorriente = saldocorriente;
    }

    public BigDecimal getMontoultimopago() {
        return montoultimopago;
    }

    public void setMontoultimopago(BigDecimal montoultimopago) {
        this.montoultimopago = montoultimopago;
    }

    public Date getFultimopago() {
        return fultimopago;
    }

    public void setFultimopago(Date fultimopago) {
        this.fultimopago = fultimopago;
    }

    public Date getFestadocuenta() {
        return festadocuenta;
    }

    public void setFestadocuenta(Date festadocuenta) {
        this.festadocuenta = festadocuenta;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public Date getFultimaactividad() {
        return fultimaactividad;
    }

    public void setFultimaactividad(Date fultimaactividad) {
        this.fultimaactividad = fultimaactividad;
    }

    public Date getFmodificacion() {
        return fmodificacion;
    }

    public void setFmodificacion(Date fmodificacion) {
        this.fmodificacion = fmodificacion;
    }
}
