/*
 * Composite key of Tpersonsolicitude. Its csolicitud, secuencia and cpersona_compania have the
 * same names and types as the fields of TsolicitudeidKey, while cpersona and fhasta tell apart the
 * persons on one request. There is only a no-argument constructor, so callers fill the key through
 * setters before use.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a person on a request: request, sequence, company, person and validity end.
 */
@Embeddable
public class TpersonsolicitudeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;
    private Integer cpersona;
    private Timestamp fhasta;

    public TpersonsolicitudeKey() {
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
        if (!(obj instanceof TpersonsolicitudeKey)) {
            return false;
        }
        TpersonsolicitudeKey other = (TpersonsolicitudeKey) obj;
        // Compares every field with Objects.equals. Two keys that differ only in the nanoseconds
        // of fhasta are unequal, because Timestamp.equals checks nanos.
        return Objects.equals(csolicitud, other.csolicitud)
                && Objects.equals(secuencia, other.secuencia)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals. Changing a field through a setter while the key sits
        // in a hash-based collection makes the entry unreachable there.
        return Objects.hash(csolicitud, secuencia, cpersona_compania, cpersona, fhasta);
    }
}
