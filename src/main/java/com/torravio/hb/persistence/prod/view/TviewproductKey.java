/*
 * Five-field composite identifier embedded by Tviewproduct. It is built either through the
 * no-argument constructor and setters, as JPA does, or through the full constructor. Both equals
 * and hashCode use all five fields, so a find by key needs every part, fhasta included, to equal
 * the stored one.
 */
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a demand-account product: company, subsystem, product group, product and validity end.
 */
@Embeddable
public class TviewproductKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private Timestamp fhasta;

    public TviewproductKey() {
    }

    /**
     * The arguments follow field order. cgrupoproducto and cproducto are both Strings, so passing
     * them swapped compiles but gives a different key.
     */
    public TviewproductKey(Integer cpersona_compania, String csubsistema, String cgrupoproducto,
            String cproducto, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.cgrupoproducto = cgrupoproducto;
        this.cproducto = cproducto;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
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
        if (!(obj instanceof TviewproductKey)) {
            return false;
        }
        TviewproductKey other = (TviewproductKey) obj;
        // For example, two keys with the same values but fhasta one nanosecond apart are unequal,
        // because Timestamp.equals compares nanoseconds.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cgrupoproducto, other.cgrupoproducto)
                && Objects.equals(cproducto, other.cproducto)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the five values in an array and combines them through 31-based
        // multiplication, so equal keys get equal hashes.
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, fhasta);
    }
}
