/*
 * Entity for one notification, identified by TnotificationuserKey and carrying the transaction
 * fields, the notification text, numeromensaje and an fproceso instant. It can be created empty
 * for JPA, or directly with its key, after which setters fill the other fields. fproceso stays
 * null on a new instance until setFproceso is called.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A notification for a user about a transaction, processed when fproceso is set.
 */
@Entity
@Table(name = "TUSUARIONOTIFICACIONES")
public class Tnotificationuser implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TnotificationuserKey pk;

    /**
     * csubsistema is an ordinary column here, not part of the key, so it can change without
     * changing the row's identity.
     */
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String textonotificacion;
    private String numeromensaje;
    private Timestamp fproceso;

    public Tnotificationuser() {
    }

    /**
     * Sets only the key, and every other field stays null until it is set.
     */
    public Tnotificationuser(TnotificationuserKey pk) {
        this.pk = pk;
    }

    public TnotificationuserKey getPk() {
        return pk;
    }

    public void setPk(TnotificationuserKey pk) {
        this.pk = pk;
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

    public String getTextonotificacion() {
        return textonotificacion;
    }

    public void setTextonotificacion(String textonotificacion) {
        this.textonotificacion = textonotificacion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }
}
