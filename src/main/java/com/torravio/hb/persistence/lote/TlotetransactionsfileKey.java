/*
 * Composite key embedded in Tlotetransactionsfile, identifying a row by nombrearchivo and
 * secuencia compared by value.
 */
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a line of a transactions batch file: file name and line sequence.
 */
@Embeddable
public class TlotetransactionsfileKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nombrearchivo;
    private Integer secuencia;

    public TlotetransactionsfileKey() {
    }

    public String getNombrearchivo() {
        return nombrearchivo;
    }

    public void setNombrearchivo(String nombrearchivo) {
        this.nombrearchivo = nombrearchivo;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TlotetransactionsfileKey)) {
            return false;
        }
        TlotetransactionsfileKey other = (TlotetransactionsfileKey) obj;
        // Both parts must match. String.equals compares exact content, so a file name that differs
        // only in case or trailing spaces gives a different key.
        return Objects.equals(nombrearchivo, other.nombrearchivo)
                && Objects.equals(secuencia, other.secuencia);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal keys land in the same bucket of a
        // hash-based map.
        return Objects.hash(nombrearchivo, secuencia);
    }
}
