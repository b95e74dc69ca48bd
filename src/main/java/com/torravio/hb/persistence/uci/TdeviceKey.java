/*
 * Composite key for Tdevice made of two Strings; equals and hashCode use cdispositivo and ccanal.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a channel device: device code and channel.
 */
@Embeddable
public class TdeviceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cdispositivo;
    private String ccanal;

    public TdeviceKey() {
    }

    public String getCdispositivo() {
        return cdispositivo;
    }

    public void setCdispositivo(String cdispositivo) {
        this.cdispositivo = cdispositivo;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TdeviceKey)) {
            return false;
        }
        TdeviceKey other = (TdeviceKey) obj;
        // Compares both fields with String equality through Objects.equals, so the same
        // cdispositivo on two channels gives two distinct keys.
        return Objects.equals(cdispositivo, other.cdispositivo)
                && Objects.equals(ccanal, other.ccanal);
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: keys with both fields null are equal and hash to 31 * 31 =
        // 961.
        return Objects.hash(cdispositivo, ccanal);
    }
}
