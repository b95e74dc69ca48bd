/*
 * Entity storing a single saldominimo amount for each seven-part TminimumbalanceKey.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The minimum balance that an account of a product must keep.
 */
@Entity
@Table(name = "TSALDOSMINIMOS")
public class Tminimumbalance implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TminimumbalanceKey pk;

    /**
     * Held as a BigDecimal, so the amount keeps its exact decimal digits.
     */
    private BigDecimal saldominimo;

    /**
     * No constructor is declared, so Java supplies the public no-argument one that JPA uses to
     * create the entity.
     */
    public TminimumbalanceKey getPk() {
        return pk;
    }

    public void setPk(TminimumbalanceKey pk) {
        this.pk = pk;
    }

    public BigDecimal getSaldominimo() {
        return saldominimo;
    }

    public void setSaldominimo(BigDecimal saldominimo) {
        this.saldominimo = saldominimo;
    }
}
