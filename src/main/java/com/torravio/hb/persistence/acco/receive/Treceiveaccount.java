package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A receivable of an account: the charge item and the document it is for.
 */
@Entity
@Table(name = "TCUENTASPORCOBRAR")
public class Treceiveaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TreceiveaccountKey pk;

    private Integer rubro_cobro;
    private String numerodocumento;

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
}
