/*
 * Composite primary key made of cpersona and fhasta and embedded as an entity's identifier. JPA
 * compares and hashes it through equals and hashCode, and both methods use the same two fields.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of the basic data of a natural person: person code and validity end.
 */
@Embeddable
public class TbasicinformationnaturalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fhasta;

    public TbasicinformationnaturalKey() {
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
        if (!(obj instanceof TbasicinformationnaturalKey)) {
            return false;
        }
        TbasicinformationnaturalKey other = (TbasicinformationnaturalKey) obj;
        // Objects.equals treats two null fields as equal, so two new keys with nothing set compare
        // equal. A Timestamp equals another only when the nanoseconds match as well.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, fhasta);
    }
}
