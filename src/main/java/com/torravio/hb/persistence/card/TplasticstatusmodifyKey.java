/*
 * Composite key embedded in Tplasticstatusmodify, made of a channel code, a previous plastic
 * status and a new one. With only a no-argument constructor, a lookup key is built through the
 * three setters. equals and hashCode both use all three fields.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an allowed plastic status change: channel, previous status and new status.
 */
@Embeddable
public class TplasticstatusmodifyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccanal;
    private String cestatusplastico_anterior;
    private String cestatusplastico_nuevo;

    /**
     * The only constructor. JPA uses it, and callers must set all three fields afterwards for a
     * complete key.
     */
    public TplasticstatusmodifyKey() {
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getCestatusplastico_anterior() {
        return cestatusplastico_anterior;
    }

    public void setCestatusplastico_anterior(String cestatusplastico_anterior) {
        this.cestatusplastico_anterior = cestatusplastico_anterior;
    }

    public String getCestatusplastico_nuevo() {
        return cestatusplastico_nuevo;
    }

    public void setCestatusplastico_nuevo(String cestatusplastico_nuevo) {
        this.cestatusplastico_nuevo = cestatusplastico_nuevo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TplasticstatusmodifyKey)) {
            return false;
        }
        TplasticstatusmodifyKey other = (TplasticstatusmodifyKey) obj;
        // Fields are compared position by position, so a key from status A to status B never
        // equals one from B to A on the same channel.
        return Objects.equals(ccanal, other.ccanal)
                && Objects.equals(cestatusplastico_anterior, other.cestatusplastico_anterior)
                && Objects.equals(cestatusplastico_nuevo, other.cestatusplastico_nuevo);
    }

    @Override
    public int hashCode() {
        // With all three fields null the result is 29791, which is 31 cubed, since Objects.hash
        // starts at 1 and adds 0 for each null.
        return Objects.hash(ccanal, cestatusplastico_anterior, cestatusplastico_nuevo);
    }
}
