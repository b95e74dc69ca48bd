/*
 * JPA entity for TSOLICITUD with one row per TsolicitudeKey. It holds cpersona_cliente, ccuenta
 * and two status codes as non-key columns. The status values are plain Strings with no check in
 * this class, so whatever is set is written as given.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A product request of a customer, for an account.
 */
@Entity
@Table(name = "TSOLICITUD")
public class Tsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The provider reads these fields directly (field access) because the id annotation is on a
     * field.
     */
    @EmbeddedId
    private TsolicitudeKey pk;

    private Integer cpersona_cliente;
    private String ccuenta;
    private String cestatussolicitud;
    private String cestatuspersona;

    /**
     * JPA needs a no-argument constructor to materialize loaded rows.
     */
    public Tsolicitude() {
    }

    public TsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudeKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCestatussolicitud() {
        return cestatussolicitud;
    }

    public void setCestatussolicitud(String cestatussolicitud) {
        this.cestatussolicitud = cestatussolicitud;
    }

    public String getCestatuspersona() {
        return cestatuspersona;
    }

    public void setCestatuspersona(String cestatuspersona) {
        this.cestatuspersona = cestatuspersona;
    }
}
