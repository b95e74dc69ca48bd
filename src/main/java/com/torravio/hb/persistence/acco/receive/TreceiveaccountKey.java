/*
 * Composite key of Treceiveaccount compared by value; scobro lets one account and company hold
 * many receivables, each a separate row.
 */
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an account receivable: account, company and receivable sequence.
 */
@Embeddable
public class TreceiveaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;
    /**
     * For account A and company 1, scobro 1 and scobro 2 are two distinct receivables; a null
     * scobro still works in equals and hashCode because both go through Objects.
     */
    private Integer scobro;

    public TreceiveaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getScobro() {
        return scobro;
    }

    public void setScobro(Integer scobro) {
        this.scobro = scobro;
    }

    /**
     * All three fields must match, with nulls handled by Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TreceiveaccountKey)) {
            return false;
        }
        TreceiveaccountKey other = (TreceiveaccountKey) obj;
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(scobro, other.scobro);
    }

    /**
     * Matches equals field for field, so equal keys share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania, scobro);
    }
}
