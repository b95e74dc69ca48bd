/*
 * Five-field composite key for Tobservationsolicitude; being embeddable, its fields become key
 * columns of the owning table. sobservacion separates several observations that share csolicitud,
 * secuencia and cpersona_compania, and fhasta further separates rows with the same sobservacion.
 * equals and hashCode cover all five fields.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an observation on a request: request, sequence, company, observation number and validity end.
 */
@Embeddable
public class TobservationsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;
    private Integer sobservacion;
    private Timestamp fhasta;

    public TobservationsolicitudeKey() {
    }

    /**
     * Argument order is csolicitud, secuencia, cpersona_compania, sobservacion, fhasta. The three
     * middle Integers can be swapped without a compile error, and TsolicitudeKey puts fhasta
     * before the company, so check call sites when copying values between keys.
     */
    public TobservationsolicitudeKey(Long csolicitud, Integer secuencia, Integer cpersona_compania,
            Integer sobservacion, Timestamp fhasta) {
        this.csolicitud = csolicitud;
        this.secuencia = secuencia;
        this.cpersona_compania = cpersona_compania;
        this.sobservacion = sobservacion;
        // The Timestamp is kept by reference, not copied, so calling setTime on it later also
        // changes this key's equality and hash.
        this.fhasta = fhasta;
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

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getSobservacion() {
        return sobservacion;
    }

    public void setSobservacion(Integer sobservacion) {
        this.sobservacion = sobservacion;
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
        if (!(obj instanceof TobservationsolicitudeKey)) {
            return false;
        }
        TobservationsolicitudeKey other = (TobservationsolicitudeKey) obj;
        // Compares all five fields with Objects.equals, so a key with null fields equals only a
        // key with the same nulls in the same places.
        return Objects.equals(csolicitud, other.csolicitud)
                && Objects.equals(secuencia, other.secuencia)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(sobservacion, other.sobservacion)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields in a fixed order, so equal keys always hash alike.
        return Objects.hash(csolicitud, secuencia, cpersona_compania, sobservacion, fhasta);
    }
}
