/*
 * Five-part composite key of Tprocessbatchaccount, compared by value on every field; an account
 * can be registered again for another process, subsystem or date, but the same five values always
 * name one row.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an account registered for an end-of-day process: account, company, process date, subsystem and process code.
 */
@Embeddable
public class TprocessbatchaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    /**
     * java.sql.Date equality compares the stored millisecond value, so two keys for the same
     * calendar day built with different times of day are different keys; the time part matters
     * whenever a key is built for a lookup.
     */
    private Date fproceso;
    private String csubsistema;
    private String cproceso;

    public TprocessbatchaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Date getFproceso() {
        return fproceso;
    }

    public void setFproceso(Date fproceso) {
        this.fproceso = fproceso;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCproceso() {
        return cproceso;
    }

    public void setCproceso(String cproceso) {
        this.cproceso = cproceso;
    }

    /**
     * All five parts must match; null fields are handled by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TprocessbatchaccountKey)) {
            return false;
        }
        TprocessbatchaccountKey other = (TprocessbatchaccountKey) obj;
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(fproceso, other.fproceso)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cproceso, other.cproceso);
    }

    /**
     * Hashes the same five fields that equals uses, keeping equal keys in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, fproceso, csubsistema, cproceso);
    }
}
