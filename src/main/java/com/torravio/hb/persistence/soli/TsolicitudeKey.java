/*
 * Four-field composite key for Tsolicitude. Because fhasta is inside the key, one csolicitud,
 * secuencia and cpersona_compania can have several rows that differ in fhasta. equals and hashCode
 * use all four fields.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a request version: request, sequence, validity end and company.
 */
@Embeddable
public class TsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TsolicitudeKey() {
    }

    /**
     * Parameters run csolicitud, secuencia, fhasta, cpersona_compania, unlike the
     * company-before-fhasta order of the sibling keys. secuencia and cpersona_compania are both
     * Integer, so swapping them still compiles. The Timestamp is stored by reference, not copied.
     */
    public TsolicitudeKey(Long csolicitud, Integer secuencia, Timestamp fhasta, Integer cpersona_compania) {
        this.csolicitud = csolicitud;
        this.secuencia = secuencia;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public Long getCsolicitud() {
        return csolicitud;
    }

    public void setCsolicitud(Long csolicitud) {
        this.csolicitud = csolicitud;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TsolicitudeKey)) {
            return false;
        }
        TsolicitudeKey other = (TsolicitudeKey) obj;
        // Compares each field with Objects.equals, which is null-safe; two keys match only when
        // all four fields match.
        return Objects.equals(csolicitud, other.csolicitud)
                && Objects.equals(secuencia, other.secuencia)
                && Objects.equals(fhasta, other.fhasta)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so the two stay consistent.
        return Objects.hash(csolicitud, secuencia, fhasta, cpersona_compania);
    }
}
