/*
 * JPA entity for TDISPOSITIVOS with no columns beyond its TdeviceKey, so whether a row exists is
 * its only data.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A device (such as an ATM) registered on a channel.
 */
@Entity
@Table(name = "TDISPOSITIVOS")
public class Tdevice implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdeviceKey pk;


    /**
     * JPA requires this no-argument constructor.
     */
    public Tdevice() {
    }

    public TdeviceKey getPk() {
        return pk;
    }

    public void setPk(TdeviceKey pk) {
        this.pk = pk;
    }
}
