/*
 * Composite key of Tcardid, compared by value on company and card number; there is only a
 * no-argument constructor, so a full key takes two setter calls.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card number: company and card number.
 */
@Embeddable
public class TcardidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;

    public TcardidKey() {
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
     * Both company and card number must match, with nulls handled by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TcardidKey)) {
            return false;
        }
        TcardidKey other = (TcardidKey) obj;
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta);
    }

    /**
     * Uses the same pair as equals, so equal keys hash alike; changing a key already stored in a
     * hash collection breaks lookups.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerotarjeta);
    }
}
