/*
 * Composite key for Troutedtransactions made of ccanal and idtransaccion, both Strings. The same
 * idtransaccion on two channels gives two separate keys.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a routed transaction: channel and transaction id.
 */
@Embeddable
public class TroutedtransactionsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccanal;
    private String idtransaccion;

    public TroutedtransactionsKey() {
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getIdtransaccion() {
        return idtransaccion;
    }

    public void setIdtransaccion(String idtransaccion) {
        this.idtransaccion = idtransaccion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TroutedtransactionsKey)) {
            return false;
        }
        TroutedtransactionsKey other = (TroutedtransactionsKey) obj;
        // Compares the Strings exactly and null-safely, so any difference in case or whitespace
        // makes the keys distinct.
        return Objects.equals(ccanal, other.ccanal)
                && Objects.equals(idtransaccion, other.idtransaccion);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal keys always hash alike.
        return Objects.hash(ccanal, idtransaccion);
    }
}
