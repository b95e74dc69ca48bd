/*
 * JPA entity for TTRANSACCIONESRUTEADAS, with one row per TroutedtransactionsKey that holds
 * trama_destino as a character large object.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Clob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A transaction routed to a channel, with the frame sent to the destination.
 */
@Entity
@Table(name = "TTRANSACCIONESRUTEADAS")
public class Troutedtransactions implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TroutedtransactionsKey pk;

    @Lob
    private Clob trama_destino;

    public Troutedtransactions() {
    }

    public TroutedtransactionsKey getPk() {
        return pk;
    }

    public void setPk(TroutedtransactionsKey pk) {
        this.pk = pk;
    }

    public Clob getTrama_destino() {
        return trama_destino;
    }

    public void setTrama_destino(Clob trama_destino) {
        this.trama_destino = trama_destino;
    }
}
