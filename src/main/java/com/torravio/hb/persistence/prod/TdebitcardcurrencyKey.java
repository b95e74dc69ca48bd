/*
 * Eight-part composite identifier embedded by Tdebitcardcurrency. Every field takes part in equals
 * and hashCode, so a lookup by key matches a row only when all eight values are equal, including
 * the exact fhasta instant. The public no-argument constructor, Serializable, and the value-based
 * equals and hashCode are what JPA requires of a composite key class.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of the default debit card quotas per company, subsystem, service, currency, channel and validity end.
 */
@Embeddable
public class TdebitcardcurrencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are declared in the same order that equals and hashCode use them. Both methods
     * must be updated together whenever a field is added or removed.
     */
    private Integer cpersona_compania;
    private String csubsistema;
    private Integer cservicio;
    private String ctipobanca;
    private String origendestino;
    private String cmoneda;
    private String ccanal;
    private Timestamp fhasta;

    public TdebitcardcurrencyKey() {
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

    public Integer getCservicio() {
        return cservicio;
    }

    public void setCservicio(Integer cservicio) {
        this.cservicio = cservicio;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getOrigendestino() {
        return origendestino;
    }

    public void setOrigendestino(String origendestino) {
        this.origendestino = origendestino;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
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

    /**
     * Changing any field after the key is placed in a hash-based collection, or attached to a
     * managed entity, changes its hash code and identity. Set every part before the key is used.
     */
    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TdebitcardcurrencyKey)) {
            return false;
        }
        TdebitcardcurrencyKey other = (TdebitcardcurrencyKey) obj;
        // Objects.equals makes two nulls equal, so partly filled keys with the same nulls still
        // match.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cservicio, other.cservicio)
                && Objects.equals(ctipobanca, other.ctipobanca)
                && Objects.equals(origendestino, other.origendestino)
                && Objects.equals(cmoneda, other.cmoneda)
                && Objects.equals(ccanal, other.ccanal)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, cservicio, ctipobanca, origendestino, cmoneda,
                ccanal, fhasta);
    }
}
