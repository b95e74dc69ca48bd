/*
 * Maps a row of TTARJETACONTROLCUPOS holding two BigDecimal balances and a last-use date. Each row
 * belongs to one combination of company, card, account, channel and origendestino, which together
 * form the embedded key. Nothing here computes, lowers or resets the balances, so any code that
 * changes them must write the new values back through the setters.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The quota still available today for a card on an account and channel.
 */
@Entity
@Table(name = "TTARJETACONTROLCUPOS")
public class Tquotacontrolcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TquotacontrolcardKey pk;

    private BigDecimal saldocuporetiro;
    private BigDecimal saldocupocompras;
    private Date fultimouso;

    public Tquotacontrolcard() {
    }

    /**
     * Only the key is set. Both balances and fultimouso stay null until set.
     */
    public Tquotacontrolcard(TquotacontrolcardKey pk) {
        this.pk = pk;
    }

    public TquotacontrolcardKey getPk() {
        return pk;
    }

    public void setPk(TquotacontrolcardKey pk) {
        this.pk = pk;
    }

    public BigDecimal getSaldocuporetiro() {
        return saldocuporetiro;
    }

    public void setSaldocuporetiro(BigDecimal saldocuporetiro) {
        this.saldocuporetiro = saldocuporetiro;
    }

    public BigDecimal getSaldocupocompras() {
        return saldocupocompras;
    }

    public void setSaldocupocompras(BigDecimal saldocupocompras) {
        this.saldocupocompras = saldocupocompras;
    }

    public Date getFultimouso() {
        return fultimouso;
    }

    public void setFultimouso(Date fultimouso) {
        this.fultimouso = fultimouso;
    }
}
