/*
 * Composite key of Tpersoncardid compared by value on person, company and card number; since the
 * person is part of it, one card number can be linked to several persons as separate rows.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card holder link: person, company and card number.
 */
@Embeddable
public class TpersoncardidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer cpersona_compania;
    private String numerotarjeta;

    public TpersoncardidKey() {
    }

    /**
     * Order is person, then company, then card number; the first two are both Integer, so swapping
     * them still compiles and builds a key for the wrong person.
     */
    public TpersoncardidKey(Integer cpersona, Integer cpersona_compania, String numerotarjeta) {
        this.cpersona = cpersona;
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    /**
     * All three fields must match, with nulls handled by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TpersoncardidKey)) {
            return false;
        }
        TpersoncardidKey other = (TpersoncardidKey) obj;
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta);
    }

    /**
     * Uses the same three fields as equals, so keys that are equal by value share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona, cpersona_compania, numerotarjeta);
    }
}
