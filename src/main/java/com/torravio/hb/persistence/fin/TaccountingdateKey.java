/*
 * Composite key embedded in Taccountingdate, made of a company number, a branch number and a
 * validity-end timestamp. It has no constructor with arguments and no accessors, so the
 * persistence provider fills its fields through field access. equals and hashCode both use all
 * three fields.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an accounting date: company, branch and validity end.
 */
@Embeddable
public class TaccountingdateKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer csucursal;
    private Timestamp fhasta;

    public TaccountingdateKey() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaccountingdateKey)) {
            return false;
        }
        TaccountingdateKey other = (TaccountingdateKey) obj;
        // All three parts must match, and fhasta is compared including nanoseconds.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csucursal, other.csucursal)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Three null fields give 29791, which is 31 cubed.
        return Objects.hash(cpersona_compania, csucursal, fhasta);
    }
}
