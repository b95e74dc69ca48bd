/*
 * Maps a row of TTARJETACUENTASVISTA to a JPA entity tying one card to one account, with a start
 * time and nine String flag columns. Rows are identified by TviewaccountcardKey. The validity end
 * sits in that key while the start stays a plain column, so the same card and account can have
 * several rows that differ only by their end. Flag values are stored and returned unchanged, and
 * nothing in this class checks what a flag string holds.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A link between a debit card and an account, with its operation permissions.
 */
@Entity
@Table(name = "TTARJETACUENTASVISTA")
public class Tviewaccountcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewaccountcardKey pk;

    /**
     * Not part of the key, so changing it never changes which row this is.
     */
    private Timestamp fdesde;
    private String principal;
    private String consultas;
    private String retiros;
    private String transferencias;
    private String pagos;
    private String credito;
    private String compras;
    private String debitocargos;
    private String caducar;

    public Tviewaccountcard() {
    }

    /**
     * Sets the key, the start time and seven of the flags. debitocargos and caducar are left null
     * and must be set through their own setters if the row needs them.
     */
    public Tviewaccountcard(TviewaccountcardKey pk, Timestamp fdesde, String principal, String consultas,
            String retiros, String transferencias, String pagos, String credito, String compras) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.principal = principal;
        this.consultas = consultas;
        this.retiros = retiros;
        this.transferencias = transferencias;
        this.pagos = pagos;
        this.credito = credito;
        this.compras = compras;
    }

    public TviewaccountcardKey getPk() {
        return pk;
    }

    public void setPk(TviewaccountcardKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getConsultas() {
        return consultas;
    }

    public void setConsultas(String consultas) {
        this.consultas = consultas;
    }

    public String getRetiros() {
        return retiros;
    }

    public void setRetiros(String retiros) {
        this.retiros = retiros;
    }

    public String getTransferencias() {
        return transferencias;
    }

    public void setTransferencias(String transferencias) {
        this.transferencias = transferencias;
    }

    public String getPagos() {
        return pagos;
    }

    public void setPagos(String pagos) {
        this.pagos = pagos;
    }

    public String getCredito() {
        return credito;
    }

    public void setCredito(String credito) {
        this.credito = credito;
    }

    public String getCompras() {
        return compras;
    }

    public void setCompras(String compras) {
        this.compras = compras;
    }

    public String getDebitocargos() {
        return debitocargos;
    }

    public void setDebitocargos(String debitocargos) {
        this.debitocargos = debitocargos;
    }

    public String getCaducar() {
        return caducar;
    }

    public void setCaducar(String caducar) {
        this.caducar = caducar;
    }
}
