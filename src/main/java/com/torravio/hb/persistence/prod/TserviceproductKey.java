/*
 * Six-field composite identifier embedded by Tserviceproduct. It has only the no-argument
 * constructor, so callers set each field through its setter before use. equals and hashCode both
 * cover all six fields, which keeps equal keys on equal hash codes.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a service offered with a product: company, product, service and validity end.
 */
@Embeddable
public class TserviceproductKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    /**
     * cservicio is an Integer compared with Objects.equals, so one Integer 5 equals another
     * Integer 5 by value, not by reference.
     */
    private Integer cservicio;
    private Timestamp fhasta;

    public TserviceproductKey() {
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

    public Integer getCservicio() {
        return cservicio;
    }

    public void setCservicio(Integer cservicio) {
        this.cservicio = cservicio;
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
        // instanceof is false for null, so equals(null) returns false without a
        // NullPointerException. Two keys with every field null compare equal.
        if (!(obj instanceof TserviceproductKey)) {
            return false;
        }
        TserviceproductKey other = (TserviceproductKey) obj;
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cgrupoproducto, other.cgrupoproducto)
                && Objects.equals(cproducto, other.cproducto)
                && Objects.equals(cservicio, other.cservicio)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // The field order here fixes the hash value. It need not match the order in equals, but
        // every field that equals compares must appear here.
        return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, cservicio, fhasta);
    }
}
