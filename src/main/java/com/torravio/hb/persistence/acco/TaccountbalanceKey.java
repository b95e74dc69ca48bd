/*
 * Composite key of Taccountbalance made of account number and company, with value equality; it has
 * no getters or setters, so its values come from the two-argument constructor or from JPA.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an account balance: account number and company.
 */
@Embeddable
public class TaccountbalanceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer cpersona_compania;

    public TaccountbalanceKey() {
    }

    public TaccountbalanceKey(String ccuenta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.cpersona_compania = cpersona_compania;
    }

    /**
     * Requires both fields to match, with nulls handled by Objects.equals; hashCode uses the same
     * pair, so equal keys hash alike in maps and sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaccountbalanceKey)) {
            return false;
        }
        TaccountbalanceKey other = (TaccountbalanceKey) obj;
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, cpersona_compania);
    }
}
