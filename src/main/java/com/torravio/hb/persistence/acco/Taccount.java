/*
 * Maps one version of a TCUENTA row as a JPA entity whose identity is the embedded TaccountKey.
 * Because the key includes fhasta, the same account number and company can have several rows that
 * differ only in that timestamp, and reading one version means supplying it. The remaining fields
 * are plain column values with getters and setters, no checks and no derived values, so any
 * validation of their codes happens outside this class.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An account of the bank (one version, valid until fhasta).
 */
@Entity
@Table(name = "TCUENTA")
public class Taccount implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity is the whole composite key; two Taccount instances for the same ccuenta and company
     * but different fhasta are different entities.
     */
    @EmbeddedId
    private TaccountKey pk;

    /**
     * Integer columns use wrapper types, so a NULL column reads back as null rather than zero;
     * callers comparing cpersona_cliente, csucursal or coficina must check for null first.
     */
    private Integer cpersona_cliente;
    private String nombrecuenta;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private String cmoneda;
    private String cestatuscuenta;
    private String ccondicionoperativa;
    private Integer csucursal;
    private Integer coficina;
    private String cuentaanterior;

    /**
     * JPA needs this public no-argument constructor to instantiate the rows it loads; an instance
     * built here starts with a null pk.
     */
    public Taccount() {
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getNombrecuenta() {
        return nombrecuenta;
    }

    public void setNombrecuenta(String nombrecuenta) {
        this.nombrecuenta = nombrecuenta;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
    }

    public String getCcondicionoperativa() {
        return ccondicionoperativa;
    }

    public void setCcondicionoperativa(String ccondicionoperativa) {
        this.ccondicionoperativa = ccondicionoperativa;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getCuentaanterior() {
        return cuentaanterior;
    }

    public void setCuentaanterior(String cuentaanterior) {
        this.cuentaanterior = cuentaanterior;
    }
}
