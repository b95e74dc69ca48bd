/*
 * Composite key embedded in Tplasticcard, made of a company number, a card number, a plastic
 * sequence number and the timestamp ending the plastic's validity. equals and hashCode use the
 * same four fields, keeping them consistent for the provider and hash-based collections. It can be
 * built whole by the four-argument constructor, which cloneMe uses, or field by field through the
 * setters.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card plastic: company, card number, plastic sequence and validity end.
 */
@Embeddable
public class TplasticcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private Integer splastico;
    private Timestamp fhasta;

    /**
     * Needed by JPA to create the embeddable before filling it.
     */
    public TplasticcardKey() {
    }

    public TplasticcardKey(Integer cpersona_compania, String numerotarjeta, Integer splastico,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
        this.splastico = splastico;
        this.fhasta = fhasta;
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

    public Integer getSplastico() {
        return splastico;
    }

    public void setSplastico(Integer splastico) {
        this.splastico = splastico;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument returns false, and a subclass with the same values counts as equal.
        if (!(obj instanceof TplasticcardKey)) {
            return false;
        }
        TplasticcardKey other = (TplasticcardKey) obj;
        // All four parts must match, including fhasta down to its nanoseconds. Two plastics of one
        // card with different sequence numbers are therefore different keys.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(splastico, other.splastico)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With every field null the result is 923521, that is 31 to the fourth power, since each
        // null adds 0.
        return Objects.hash(cpersona_compania, numerotarjeta, splastico, fhasta);
    }
}
