/*
 * Composite key embedded in Tsystemparametercompany, compared by value over cpersona_compania,
 * cparametrosistema and fhasta. A lookup by primary key must supply all three parts, so the exact
 * stored fhasta has to be known.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a company system parameter: company, parameter code and validity end.
 */
@Embeddable
public class TsystemparametercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    /**
     * Timestamp rather than Date, so sub-second precision, down to nanoseconds, is part of the
     * key.
     */
    private Timestamp fhasta;

    public TsystemparametercompanyKey() {
    }

    /**
     * The three parameters have different types, so a wrong order fails to compile. A null part is
     * stored as given and still takes part in equals.
     */
    public TsystemparametercompanyKey(Integer cpersona_compania, String cparametrosistema, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cparametrosistema = cparametrosistema;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCparametrosistema() {
        return cparametrosistema;
    }

    public void setCparametrosistema(String cparametrosistema) {
        this.cparametrosistema = cparametrosistema;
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
        if (!(obj instanceof TsystemparametercompanyKey)) {
            return false;
        }
        TsystemparametercompanyKey other = (TsystemparametercompanyKey) obj;
        // Strings compare by exact content and case, so a parameter code differing only in case
        // gives a different key.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(cparametrosistema, other.cparametrosistema)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, keeping the hashes of equal keys equal.
        return Objects.hash(cpersona_compania, cparametrosistema, fhasta);
    }
}
