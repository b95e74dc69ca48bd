/*
 * Composite key embedded in Tquotacontrolcard, made of a company number, a card number, an account
 * code, a channel code and an origendestino value. equals and hashCode both use all five fields,
 * so a balance row is kept apart for each distinct combination. A card used on two channels
 * against one account, for example, has two rows. The key is built by the five-argument
 * constructor or by the setters.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of the daily quota control of a card: company, card, account, channel and origin/destination.
 */
@Embeddable
public class TquotacontrolcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerotarjeta;
    private String ccuenta;
    private String ccanal;
    private String origendestino;

    /**
     * Needed by JPA, which creates the embeddable before filling its fields.
     */
    public TquotacontrolcardKey() {
    }

    public TquotacontrolcardKey(Integer cpersona_compania, String numerotarjeta, String ccuenta,
            String ccanal, String origendestino) {
        this.cpersona_compania = cpersona_compania;
        this.numerotarjeta = numerotarjeta;
        this.ccuenta = ccuenta;
        this.ccanal = ccanal;
        this.origendestino = origendestino;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public String getOrigendestino() {
        return origendestino;
    }

    public void setOrigendestino(String origendestino) {
        this.origendestino = origendestino;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument returns false, and a subclass instance with the same five values counts
        // as equal.
        if (!(obj instanceof TquotacontrolcardKey)) {
            return false;
        }
        TquotacontrolcardKey other = (TquotacontrolcardKey) obj;
        // Every one of the five parts must match. Nulls match each other through Objects.equals,
        // so two keys with origendestino left null can still be equal.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(ccanal, other.ccanal)
                && Objects.equals(origendestino, other.origendestino);
    }

    @Override
    public int hashCode() {
        // With all five fields null the result is 28629151, which is 31 to the fifth power, since
        // Objects.hash starts at 1, multiplies by 31 for each field and adds 0 for a null.
        return Objects.hash(cpersona_compania, numerotarjeta, ccuenta, ccanal, origendestino);
    }
}
