/*
 * Maps TTARJETADEBITOSOLICITUD as a JPA entity keyed by TsolicituddebitcardKey, holding ccuenta,
 * principaladicional and cestatusplastico as strings. The key's three-argument constructor can
 * build pk before setPk is called. The provider reads and writes the fields directly because
 * @EmbeddedId is on a field.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A request for a debit card, with its account and plastic status.
 */
@Entity
@Table(name = "TTARJETADEBITOSOLICITUD")
public class Tsolicituddebitcard implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so pk must be set before the entity is persisted.
     */
    @EmbeddedId
    private TsolicituddebitcardKey pk;

    private String ccuenta;
    private String principaladicional;
    /**
     * Held as a plain String; nothing here limits it to a set of values.
     */
    private String cestatusplastico;

    public Tsolicituddebitcard() {
    }

    public TsolicituddebitcardKey getPk() {
        return pk;
    }

    public void setPk(TsolicituddebitcardKey pk) {
        this.pk = pk;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getPrincipaladicional() {
        return principaladicional;
    }

    public void setPrincipaladicional(String principaladicional) {
        this.principaladicional = principaladicional;
    }

    public String getCestatusplastico() {
        return cestatusplastico;
    }

    public void setCestatusplastico(String cestatusplastico) {
        this.cestatusplastico = cestatusplastico;
    }
}
