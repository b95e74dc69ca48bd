/*
 * Composite key of a Tcard version compared by value on company, card number and fhasta; the two
 * constructors let callers either build a full key directly or leave JPA to fill it.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a debit card version: company, card number and validity end.
 */
@Embeddable
public class TcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private Timestamp fhasta;

    public TcardKey() {
    }

    /**
     * Company comes first here, while TaccountKey takes the account number first; the three
     * parameter types differ, so passing them in the wrong order fails to compile.
     */
    public TcardKey(Integer cpersona_compania, String numerotarjeta, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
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

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * All three fields must match, with nulls handled by Objects.equals; fhasta is a Timestamp, so
     * a difference in nanoseconds alone makes keys unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TcardKey)) {
            return false;
        }
        TcardKey other = (TcardKey) obj;
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Uses the same fields as equals, keeping equal keys in one bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerotarjeta, fhasta);
    }
}
