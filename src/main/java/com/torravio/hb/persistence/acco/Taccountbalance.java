/*
 * Maps TSALDOSCUENTA with a key of account number and company only, so there is one balance row
 * per account and company, with no validity date.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The balance of an account: its accounting balance, the part of it not yet cleared (canje) and the
 * part held (bloqueado).
 */
@Entity
@Table(name = "TSALDOSCUENTA")
public class Taccountbalance implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountbalanceKey pk;

    /**
     * The three amounts start at BigDecimal.ZERO, so an instance made with either constructor
     * reads zero, not null, before JPA or a setter fills it.
     */
    private BigDecimal saldocontable = BigDecimal.ZERO;
    private BigDecimal saldocanje = BigDecimal.ZERO;
    private BigDecimal saldobloqueado = BigDecimal.ZERO;

    public Taccountbalance() {
    }

    public Taccountbalance(TaccountbalanceKey pk) {
        this.pk = pk;
    }

    public TaccountbalanceKey getPk() {
        return pk;
    }

    public BigDecimal getSaldocontable() {
        return saldocontable;
    }

    public void setSaldocontable(BigDecimal saldocontable) {
        this.saldocontable = saldocontable;
    }

    /**
     * Only saldocontable has a setter; saldocanje and saldobloqueado can only be read through this
     * class.
     */
    public BigDecimal getSaldocanje() {
        return saldocanje;
    }

    public BigDecimal getSaldobloqueado() {
        return saldobloqueado;
    }
}
