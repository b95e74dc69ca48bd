/*
 * Composite primary key embedded in Tmovement, compared by value over numeromensaje and
 * smovimiento.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an accounting movement: message id and movement sequence.
 */
@Embeddable
public class TmovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer smovimiento;

    public TmovementKey() {
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getSmovimiento() {
        return smovimiento;
    }

    public void setSmovimiento(Integer smovimiento) {
        this.smovimiento = smovimiento;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TmovementKey)) {
            return false;
        }
        TmovementKey other = (TmovementKey) obj;
        // Objects.equals treats two nulls as equal, so two keys with both fields null are equal.
        // The instanceof test returns false for a null argument.
        return Objects.equals(numeromensaje, other.numeromensaje)
                && Objects.equals(smovimiento, other.smovimiento);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys give equal hashes, as hash-based
        // collections require.
        return Objects.hash(numeromensaje, smovimiento);
    }
}
