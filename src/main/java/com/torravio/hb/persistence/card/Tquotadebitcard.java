/*
 * Maps a row of TTARJETADEBITOCUPOS to a JPA entity with a start time, a currency code and two
 * BigDecimal amounts, identified by the embedded TquotadebitcardKey. With only a no-argument
 * constructor, the provider fills it through its fields and callers use the setters.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The withdrawal and purchase quotas of a debit card on a channel.
 */
@Entity
@Table(name = "TTARJETADEBITOCUPOS")
public class Tquotadebitcard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This class maps four non-key columns. The view package's entity of the same simple name maps
     * this table with two more Integer columns, so a change to a shared column needs a matching
     * change there.
     */
    @EmbeddedId
    private TquotadebitcardKey pk;

    private Timestamp fdesde;
    private String cmoneda;
    private BigDecimal cuporetiro;
    private BigDecimal cupocompras;

    public Tquotadebitcard() {
    }

    public TquotadebitcardKey getPk() {
        return pk;
    }

    public void setPk(TquotadebitcardKey pk) {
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

    public BigDecimal getCupocompras() {
        return cupocompras;
    }

    public void setCupocompras(BigDecimal cupocompras) {
        this.cupocompras = cupocompras;
    }
}
