/*
 * JPA entity for TSOLICITUDOBSERVACIONES. Each row is one observation identified by the five-part
 * TobservationsolicitudeKey, with fdesde, the observation text and cusuario held as ordinary
 * columns. fdesde is not part of the key, so it does not tell rows apart; the fhasta inside the
 * key does.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An operational observation written on a request.
 */
@Entity
@Table(name = "TSOLICITUDOBSERVACIONES")
public class Tobservationsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This field annotation sets field access, so the setters are not called when rows are loaded.
     */
    @EmbeddedId
    private TobservationsolicitudeKey pk;

    private Timestamp fdesde;
    private String observacionesoperativas;
    private String cusuario;

    /**
     * No-argument constructor that JPA needs to create instances from rows.
     */
    public Tobservationsolicitude() {
    }

    public TobservationsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TobservationsolicitudeKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getObservacionesoperativas() {
        return observacionesoperativas;
    }

    public void setObservacionesoperativas(String observacionesoperativas) {
        this.observacionesoperativas = observacionesoperativas;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }
}
