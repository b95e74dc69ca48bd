/*
 * Composite key embedded in Tperson, equal to another key only when cpersona and fhasta both match
 * by value.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person version: person code and validity end.
 */
@Embeddable
public class TpersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonKey() {
    }

    /**
     * Sets both parts at once; the no-argument constructor serves the persistence provider.
     */
    public TpersonKey(Integer cpersona, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fhasta = fhasta;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TpersonKey)) {
            return false;
        }
        TpersonKey other = (TpersonKey) obj;
        // Timestamp.equals also compares nanoseconds, so an fhasta that lost sub-millisecond
        // precision no longer matches the original.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys hash alike.
        return Objects.hash(cpersona, fhasta);
    }
}
