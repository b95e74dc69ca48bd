/*
 * Composite key of Tpersonaccount compared by value on four fields; since the person is part of
 * it, one account version can have several related persons, each in its own row.
 */
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person-account relation: account, company, person and validity end.
 */
@Embeddable
public class TpersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    private Integer cpersona;
    /**
     * A Timestamp, so equality also weighs nanoseconds; two keys equal except for sub-millisecond
     * parts are different keys.
     */
    private Timestamp fhasta;

    public TpersonaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Requires all four fields to match, with nulls handled by Objects.equals; the instanceof test
     * lets a subclass instance compare equal too.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TpersonaccountKey)) {
            return false;
        }
        TpersonaccountKey other = (TpersonaccountKey) obj;
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    /**
     * Uses the same four fields as equals, so equal keys hash alike; changing a field after
     * insertion into a hash-based collection makes the key unfindable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, cpersona, fhasta);
    }
}
