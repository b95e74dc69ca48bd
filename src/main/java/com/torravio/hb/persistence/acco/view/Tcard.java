/*
 * Maps one version of a TTARJETAS card row, identified by TcardKey of company, card number and
 * fhasta, so one card number can have several rows that differ in fhasta. The body keeps fdesde as
 * a Timestamp like the key's fhasta, plus card attributes as plain values. There are no checks or
 * derived results, so any rule on how these fields relate to each other is enforced outside this
 * class.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A debit card (one version, valid until fhasta).
 */
@Entity
@Table(name = "TTARJETAS")
public class Tcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcardKey pk;

    /**
     * fdesde is not part of the key, so two versions with the same company, card number and fhasta
     * but different fdesde cannot both exist.
     */
    private Timestamp fdesde;
    private String principaladicional;
    private String numerotarjetaprincipal;
    /**
     * Wrapper Integer: a NULL column reads as null, so arithmetic on transaccionessincosto,
     * cfrecuencia_renovacion or numerorenovaciones needs a null check first.
     */
    private Integer transaccionessincosto;
    private String cobracargos;
    private String tipocupo;
    private String causpicio;
    private Date fcreacion;
    private Integer cfrecuencia_renovacion;
    private String forzarcambiotarjeta;
    private Date frenovacion;
    private Integer numerorenovaciones;

    /**
     * Required by JPA; leaves every field null.
     */
    public Tcard() {
    }

    /**
     * Fills pk, fdesde, principaladicional, transaccionessincosto, cobracargos and
     * cfrecuencia_renovacion only; numerotarjetaprincipal, tipocupo, causpicio, fcreacion,
     * forzarcambiotarjeta, frenovacion and numerorenovaciones stay null until their setters are
     * called.
     */
    public Tcard(TcardKey pk, Timestamp fdesde, String principaladicional, Integer transaccionessincosto,
            String cobracargos, Integer cfrecuencia_renovacion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.principaladicional = principaladicional;
        this.transaccionessincosto = transaccionessincosto;
        this.cobracargos = cobracargos;
        this.cfrecuencia_renovacion = cfrecuencia_renovacion;
    }

    public TcardKey getPk() {
        return pk;
    }

    public void setPk(TcardKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getPrincipaladicional() {
        return principaladicional;
    }

    public void setPrincipaladicional(String principaladicional) {
        this.principaladicional = principaladicional;
    }

    public String getNumerotarjetaprincipal() {
        return numerotarjetaprincipal;
    }

    public void setNumerotarjetaprincipal(String numerotarjetaprincipal) {
        this.numerotarjetaprincipal = numerotarjetaprincipal;
    }

    public Integer getTransaccionessincosto() {
        return transaccionessincosto;
    }

    public void setTransaccionessincosto(Integer transaccionessincosto) {
        this.transaccionessincosto = transaccionessincosto;
    }

    public String getCobracargos() {
        return cobracargos;
    }

    public void setCobracargos(String cobracargos) {
        this.cobracargos = cobracargos;
    }

    public String getTipocupo() {
        return tipocupo;
    }

    public void setTipocupo(String tipocupo) {
        this.tipocupo = tipocupo;
    }

    public String getCauspicio() {
        return causpicio;
    }

    public void setCauspicio(String causpicio) {
        this.causpicio = causpicio;
    }

    public Date getFcreacion() {
        return fcreacion;
    }

    public void setFcreacion(Date fcreacion) {
        this.fcreacion = fcreacion;
    }

    public Integer getCfrecuencia_renovacion() {
        return cfrecuencia_renovacion;
    }

    public void setCfrecuencia_renovacion(Integer cfrecuencia_renovacion) {
        this.cfrecuencia_renovacion = cfrecuencia_renovacion;
    }

    public String getForzarcambiotarjeta() {
        return forzarcambiotarjeta;
    }

    public void setForzarcambiotarjeta(String forzarcambiotarjeta) {
        this.forzarcambiotarjeta = forzarcambiotarjeta;
    }

    public Date getFrenovacion() {
        return frenovacion;
    }

    public void setFrenovacion(Date frenovacion) {
        this.frenovacion = frenovacion;
    }

    public Integer getNumerorenovaciones() {
        return numerorenovaciones;
    }

    public void setNumerorenovaciones(Integer numerorenovaciones) {
        this.numerorenovaciones = numerorenovaciones;
    }
}
