/*
 * Maps a row of TTARJETADEBITOCUPOS to a JPA entity holding a start time, a currency code, two
 * BigDecimal amounts and an Integer frequency code for each amount. Its identity is the key type
 * from the card package, embedded whole, so rows are found and compared by that key's four fields.
 * The entity name is set to the full class name rather than the default simple name, which the
 * card package's class of the same simple name also uses. The persistence provider fills instances
 * through the no-argument constructor, and callers read or change them through the getters and
 * setters.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The withdrawal and purchase quotas of a debit card on a channel (same table as card.Tquotadebitcard).
 */
@Entity(name = "com.torravio.hb.persistence.acco.view.Tquotadebitcard")
@Table(name = "TTARJETADEBITOCUPOS")
public class Tquotadebitcard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Because the id annotation is on a field, the provider reads and writes every attribute
     * through its field, not through the getters and setters.
     */
    @EmbeddedId
    private com.torravio.hb.persistence.card.TquotadebitcardKey pk;

    private Timestamp fdesde;
    private String cmoneda;
    private BigDecimal cuporetiro;
    private Integer cfrecuencia_cuporetiro;
    private BigDecimal cupocompras;
    private Integer cfrecuencia_cupocompras;

    public Tquotadebitcard() {
    }

    /**
     * Leaves both amounts and both frequency codes null, so they must be set afterwards through
     * their setters.
     */
    public Tquotadebitcard(com.torravio.hb.persistence.card.TquotadebitcardKey pk, Timestamp fdesde, String cmoneda) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cmoneda = cmoneda;
    }

    public com.torravio.hb.persistence.card.TquotadebitcardKey getPk() {
        return pk;
    }

    public void setPk(com.torravio.hb.persistence.card.TquotadebitcardKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public BigDecimal getCuporetiro() {
        return cuporetiro;
    }

    public void setCuporetiro(BigDecimal cuporetiro) {
        this.cuporetiro = cuporetiro;
    }

    public Integer getCfrecuencia_cuporetiro() {
        return cfrecuencia_cuporetiro;
    }

    public void setCfrecuencia_cuporetiro(Integer cfrecuencia_cuporetiro) {
        this.cfrecuencia_cuporetiro = cfrecuencia_cuporetiro;
    }

    public BigDecimal getCupocompras() {
        return cupocompras;
    }

    public void setCupocompras(BigDecimal cupocompras) {
        this.cupocompras = cupocompras;
    }

    public Integer getCfrecuencia_cupocompras() {
        return cfrecuencia_cupocompras;
    }

    public void setCfrecuencia_cupocompras(Integer cfrecuencia_cupocompras) {
        this.cfrecuencia_cupocompras = cfrecuencia_cupocompras;
    }
}
