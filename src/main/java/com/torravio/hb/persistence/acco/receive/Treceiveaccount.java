/*
 * Maps a TCUENTASPORCOBRAR row keyed by account, company and receivable sequence; the body holds
 * rubro_cobro, numerodocumento, valor and fcobro as plain values with accessors and no checks.
 */
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A receivable of an account: the charge item, the document it is for, its value and the date it
 * was collected (none while it is pending).
 */
@Entity
@Table(name = "TCUENTASPORCOBRAR")
public class Treceiveaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreceiveaccountKey pk;

    private Integer rubro_cobro;
    private String numerodocumento;
    /**
     * No default value, unlike the amounts in Taccountbalance, so a new instance reads null here
     * until it is set.
     */
    private BigDecimal valor;
    /**
     * The class has no status column, so whether a receivable is pending or collected is read from
     * this java.sql.Date field alone.
     */
    private Date fcobro;

    public Treceiveaccount() {
    }

    public TreceiveaccountKey getPk() {
        return pk;
    }

    public void setPk(TreceiveaccountKey pk) {
        this.pk = pk;
    }

    public Integer getRubro_cobro() {
        return rubro_cobro;
    }

    public void setRubro_cobro(Integer rubro_cobro) {
        this.rubro_cobro = rubro_cobro;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getFcobro() {
        return fcobro;
    }

    public void setFcobro(Date fcobro) {
        this.fcobro = fcobro;
    }
}
