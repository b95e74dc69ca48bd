/*
 * Composite key embedded in Taccount, compared by value on all three fields so that JPA and
 * hash-based collections treat two keys with equal parts as the same identity.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an account version: account number, validity end and company.
 */
@Embeddable
public class TaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TaccountKey() {
    }

    public TaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    /**
     * Compares field by field, with null fields handled by Objects.equals; because fhasta is a
     * Timestamp, keys whose fhasta differ only in nanoseconds are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaccountKey)) {
            return false;
        }
        TaccountKey other = (TaccountKey) obj;
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(fhasta, other.fhasta)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    /**
     * Uses the same three fields as equals, so equal keys give equal hashes; changing a field
     * after the key is placed in a HashSet or HashMap leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta, cpersona_compania);
    }
}
