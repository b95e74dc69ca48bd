/*
 * Composite identifier of Tlogreports made of five fields, with fproceso as the only time part.
 * Equality and hashing cover all five, so entries with equal ctransaccion and versiontransaccion
 * are told apart only by fproceso. Two such entries with the same fproceso produce the same key.
 */
package com.torravio.hb.persistence.rep;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a generated file log entry: company, transaction and process time.
 */
@Embeddable
public class TlogreportsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String ctransaccion;
    /**
     * Compared as text, so differing leading zeros or spaces yield different keys.
     */
    private String versiontransaccion;
    private Timestamp fproceso;

    public TlogreportsKey() {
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

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Also rejects null, because instanceof is false for it.
        if (!(obj instanceof TlogreportsKey)) {
            return false;
        }
        TlogreportsKey other = (TlogreportsKey) obj;
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(ctransaccion, other.ctransaccion)
                && Objects.equals(versiontransaccion, other.versiontransaccion)
                && Objects.equals(fproceso, other.fproceso);
    }

    @Override
    public int hashCode() {
        // Covers the same five fields as equals, which keeps the equals and hashCode contract for
        // keys held in maps or in the persistence context.
        return Objects.hash(cpersona_compania, csubsistema, ctransaccion, versiontransaccion, fproceso);
    }
}
