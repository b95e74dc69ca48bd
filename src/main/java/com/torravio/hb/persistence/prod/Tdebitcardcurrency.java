/*
 * Entity holding the amounts cuporetiro and cupocompras for each eight-part TdebitcardcurrencyKey.
 * A row is found only by that full key, and the amounts are read and set through plain accessors.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The default withdrawal and purchase quotas of debit cards per currency and channel.
 */
@Entity
@Table(name = "TTARJETADEBITOMONEDAS")
public class Tdebitcardcurrency implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdebitcardcurrencyKey pk;

    /**
     * Either amount is null when its column is empty, because BigDecimal is an object type.
     */
    private BigDecimal cuporetiro;
    private BigDecimal cupocompras;

    /**
     * Kept public and argument-free because JPA creates instances through it before setting the
     * fields.
     */
    public Tdebitcardcurrency() {
    }

    public TdebitcardcurrencyKey getPk() {
        return pk;
    }

    public void setPk(TdebitcardcurrencyKey pk) {
        this.pk = pk;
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
