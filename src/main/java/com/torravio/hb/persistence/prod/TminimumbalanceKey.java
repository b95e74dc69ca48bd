/*
 * Composite identifier for Tminimumbalance built from seven fields. A key is filled either field
 * by field through setters after the no-argument constructor that JPA uses, or in one call through
 * the full constructor. Equality and hashing use all seven fields through Objects.equals and
 * Objects.hash, so two keys match only when every part is equal, nulls included.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a product's minimum balance: company, subsystem, product group, product, currency,
 * banking type and validity end.
 */
@Embeddable
public class TminimumbalanceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String cmoneda;
    private String ctipobanca;
    private Timestamp fhasta;

    public TminimumbalanceKey() {
    }

    /**
     * Takes the arguments in declaration order, from cpersona_compania to fhasta. Several
     * parameters are Strings, so swapping cgrupoproducto and cproducto still compiles but yields a
     * different key.
     */
    public TminimumbalanceKey(Integer cpersona_compania, String csubsistema, String cgrupoproducto, String cproducto, String cmoneda, String ctipobanca, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.cgrupoproducto = cgrupoproducto;
        this.cproducto = cproducto;
        this.cmoneda = cmoneda;
        this.ctipobanca = ctipobanca;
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    /**
     * Timestamp.equals compares nanoseconds, so two fhasta values that differ only below the
     * millisecond make unequal keys.
     */
    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TminimumbalanceKey)) {
            return false;
        }
        TminimumbalanceKey other = (TminimumbalanceKey) obj;
        // Checks the fields in declaration order and stops at the first mismatch. For example,
        // keys that differ only in cmoneda fail at the fifth test.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cgrupoproducto, other.cgrupoproducto)
                && Objects.equals(cproducto, other.cproducto)
                && Objects.equals(cmoneda, other.cmoneda)
                && Objects.equals(ctipobanca, other.ctipobanca)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal keys always hash alike, which hash-based
        // collections and the persistence context rely on.
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, cmoneda, ctipobanca, fhasta);
    }
}
