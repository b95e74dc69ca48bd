/*
 * Maps a TCUENTASBATCHPROCESAR row and also implements BatchActionBean, so one object serves both
 * as an entity and as that interface's type. Its five-part key allows one row per account,
 * company, subsystem and process code for each fproceso. The body names a transaction through
 * csubsistema_transaccion, ctransaccion and versiontransaccion and carries monto and
 * numerotarjeta, all as plain accessors with no checks.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.common.BatchActionBean;

/**
 * An account (and card) registered for an end-of-day batch process of a batch transaction.
 */
@Entity
@Table(name = "TCUENTASBATCHPROCESAR")
public class Tprocessbatchaccount implements Serializable, BatchActionBean {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprocessbatchaccountKey pk;

    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    /**
     * monto has no default, unlike the amounts in Taccountbalance, so a new instance holds null
     * until it is set.
     */
    private BigDecimal monto;
    private String numerotarjeta;

    /**
     * Required by JPA, and the only constructor, so every field, pk included, has to be filled
     * through setters.
     */
    public Tprocessbatchaccount() {
    }

    public TprocessbatchaccountKey getPk() {
        return pk;
    }

    public void setPk(TprocessbatchaccountKey pk) {
        this.pk = pk;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String csubsistema_transaccion) {
        this.csubsistema_transaccion = csubsistema_transaccion;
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

    public BigDecimal getMonto() {
        return monto;
    }

    public void setMonto(BigDecimal monto) {
        this.monto = monto;
    }

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }
}
