/*
 * JPA entity for TSOLICITUDEID keyed by TsolicitudeidKey, with ctipocuenta as its one data column.
 * Its key has no fhasta, so there is one row per csolicitud, secuencia and cpersona_compania.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A request id and the kind of account it asks for.
 */
@Entity
@Table(name = "TSOLICITUDEID")
public class Tsolicitudeid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolicitudeidKey pk;

    private String ctipocuenta;

    public Tsolicitudeid() {
    }

    public TsolicitudeidKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudeidKey pk) {
        this.pk = pk;
    }

    public String getCtipocuenta() {
        return ctipocuenta;
    }

    public void setCtipocuenta(String ctipocuenta) {
        this.ctipocuenta = ctipocuenta;
    }
}
