/*
 * Maps TARCHIVOLOTETRANSACCIONES as a JPA entity, one row per line of a batch file, keyed by file
 * name and line sequence through TlotetransactionsfileKey. The other fields are plain values with
 * getters and setters. estatusproceso can be updated through its setter after the row is stored,
 * and nothing here limits its values. Because @EmbeddedId is on a field, the provider uses field
 * access. With no @Column, each column name comes from its field name, so renaming a field changes
 * the mapping.
 */
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A card transaction read from a processor batch file, with its processing state.
 */
@Entity
@Table(name = "TARCHIVOLOTETRANSACCIONES")
public class Tlotetransactionsfile implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the key must be set before persisting. Lines of one file share
     * nombrearchivo and differ by secuencia.
     */
    @EmbeddedId
    private TlotetransactionsfileKey pk;

    /**
     * Not part of the key, so it does not decide row identity. Two instances with equal pk are the
     * same row, whatever this field holds.
     */
    private String codigoarchivolote;
    private String estatusproceso;
    private String csubsistema_transaccion;
    private String ctransaccion;
    /**
     * Held as a String, so any leading zeros of the number are kept.
     */
    private String numerotarjeta;
    private String tipotransaccion;
    /**
     * A Timestamp keeps the time of day and fractions of a second.
     */
    private Timestamp ftransaccion;
    /**
     * BigDecimal keeps the amount exact. A value of 10.50 keeps scale 2, and equals reports it
     * unequal to 10.5, so use compareTo to compare amounts.
     */
    private BigDecimal valor;
    private String respuesta;
    private String establecimiento;
    private String cpais;
    private String referencia;
    private String modotransaccion;
    private String descripcionadicional;
    private String cusuario;

    /**
     * The persistence provider needs this no-argument constructor to create the instance when
     * loading a row.
     */
    public Tlotetransactionsfile() {
    }

    public TlotetransactionsfileKey getPk() {
        return pk;
    }

    public void setPk(TlotetransactionsfileKey pk) {
        this.pk = pk;
    }

    public String getCodigoarchivolote() {
        return codigoarchivolote;
    }

    public void setCodigoarchivolote(String codigoarchivolote) {
        this.codigoarchivolote = codigoarchivolote;
    }

    public String getEstatusproceso() {
        return estatusproceso;
    }

    public void setEstatusproceso(String estatusproceso) {
        this.estatusproceso = estatusproceso;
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

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    public String getTipotransaccion() {
        return tipotransaccion;
    }

    public void setTipotransaccion(String tipotransaccion) {
        this.tipotransaccion = tipotransaccion;
    }

    public Timestamp getFtransaccion() {
        return ftransaccion;
    }

    public void setFtransaccion(Timestamp ftransaccion) {
        this.ftransaccion = ftransaccion;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public String getCpais() {
        return cpais;
    }

    public void setCpais(String cpais) {
        this.cpais = cpais;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getModotransaccion() {
        return modotransaccion;
    }

    public void setModotransaccion(String modotransaccion) {
        this.modotransaccion = modotransaccion;
    }

    public String getDescripcionadicional() {
        return descripcionadicional;
    }

    public void setDescripcionadicional(String descripcionadicional) {
        this.descripcionadicional = descripcionadicional;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }
}
