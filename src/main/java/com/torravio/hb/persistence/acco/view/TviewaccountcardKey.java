/*
 * Composite key embedded in Tviewaccountcard, made of a company number, a card number, an account
 * code and the timestamp that ends the link's validity. equals and hashCode use the same four
 * fields, which keeps them consistent for the provider and for hash-based collections. It is built
 * either by the four-argument constructor or by the no-argument constructor plus setters.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card-account link: company, card number, account and validity end.
 */
@Embeddable
public class TviewaccountcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private String ccuenta;
    private Timestamp fhasta;

    /**
     * JPA uses this to create the key before filling its fields.
     */
    public TviewaccountcardKey() {
    }

    public TviewaccountcardKey(Integer cpersona_compania, String numerotarjeta, String ccuenta,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
        this.ccuenta = ccuenta;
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

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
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
        // Returns false for null. A subclass instance with the same four values counts as equal.
        if (!(obj instanceof TviewaccountcardKey)) {
            return false;
        }
        TviewaccountcardKey other = (TviewaccountcardKey) obj;
        // fhasta is compared by Timestamp.equals, which includes nanoseconds. Two ends that differ
        // only below the millisecond therefore give different keys.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // With all four fields null this returns 923521, because Objects.hash starts at 1,
        // multiplies by 31 for each field and adds 0 for each null.
        return Objects.hash(cpersona_compania, numerotarjeta, ccuenta, fhasta);
    }
}
