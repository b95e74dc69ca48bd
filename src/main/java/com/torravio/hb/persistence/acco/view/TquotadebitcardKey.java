package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a debit card quota: company, card number, channel and validity end.
 */
@Embeddable
public class TquotadebitcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private String ccanal;
    private Timestamp fhasta;

    public TquotadebitcardKey() {
    }

    public TquotadebitcardKey(Integer cpersona_compania, String numerotarjeta, String ccanal,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
        this.ccanal = ccanal;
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

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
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
        if (!(obj instanceof TquotadebitcardKey)) {
            return false;
        }
        TquotadebitcardKey other = (TquotadebitcardKey) obj;
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(ccanal, other.ccanal)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerotarjeta, ccanal, fhasta);
    }
}
