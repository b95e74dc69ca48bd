/*
 * Three-field composite key with no timestamp, embedded in Tsolicitudeid. equals and hashCode use
 * csolicitud, secuencia and cpersona_compania.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a request id: request, sequence and company.
 */
@Embeddable
public class TsolicitudeidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long csolicitud;
    private Integer secuencia;
    private Integer cpersona_compania;

    public TsolicitudeidKey() {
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TsolicitudeidKey)) {
            return false;
        }
        TsolicitudeidKey other = (TsolicitudeidKey) obj;
        // Compares all three fields null-safely, so a csolicitud of 7L never equals an Integer 7,
        // since the field is typed Long.
        return Objects.equals(csolicitud, other.csolicitud)
                && Objects.equals(secuencia, other.secuencia)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Worked example: csolicitud 7L, secuencia 1 and cpersona_compania 2 give ((31 + 7) * 31 +
        // 1) * 31 + 2 = 36551, because a small Long or Integer hashes to its own value.
        return Objects.hash(csolicitud, secuencia, cpersona_compania);
    }
}
