/*
 * JPA entity for TSERVICIOSTARJETA, identified by the embedded TcardserviceKey. It carries two
 * Integer columns, cfrecuencia_renovacion and transaccionessincosto, which read back as null when
 * the column is empty.
 */
package com.torravio.hb.persistence.service;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A card service: renewal frequency and free transactions.
 */
@Entity
@Table(name = "TSERVICIOSTARJETA")
public class Tcardservice implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcardserviceKey pk;

    private Integer cfrecuencia_renovacion;
    private Integer transaccionessincosto;

    /**
     * JPA requires this no-argument constructor to instantiate the entity when a row is loaded.
     */
    public Tcardservice() {
    }

    public TcardserviceKey getPk() {
        return pk;
    }

    public void setPk(TcardserviceKey pk) {
        this.pk = pk;
    }

    public Integer getCfrecuencia_renovacion() {
        return cfrecuencia_renovacion;
    }

    public void setCfrecuencia_renovacion(Integer cfrecuencia_renovacion) {
        this.cfrecuencia_renovacion = cfrecuencia_renovacion;
    }

    public Integer getTransaccionessincosto() {
        return transaccionessincosto;
    }

    public void setTransaccionessincosto(Integer transaccionessincosto) {
        this.transaccionessincosto = transaccionessincosto;
    }
}
