/*
 * Composite primary key embedded in Tservicecontrolaccount, made of an account code, a sequence
 * number, a card number and a company number. equals and hashCode both use all four fields. A key
 * therefore matches a row only when every part matches, and equal keys always hash alike, which
 * the provider and hash-based collections rely on.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of the service charge control of a card on an account: account, sequence, card number and company.
 */
@Embeddable
public class TservicecontrolaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Integer secuencia;
    private String numerotarjeta;
    private Integer cpersona_compania;

    /**
     * JPA needs this constructor to create the embeddable before it sets the fields.
     */
    public TservicecontrolaccountKey() {
    }

    public TservicecontrolaccountKey(String ccuenta, Integer secuencia, String numerotarjeta,
            Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.secuencia = secuencia;
        this.numerotarjeta = numerotarjeta;
        this.cpersona_compania = cpersona_compania;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    public String getNumerotarjeta() {
        return numerotarjeta;
    }

    public void setNumerotarjeta(String numerotarjeta) {
        this.numerotarjeta = numerotarjeta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof makes a null argument return false, and lets a subclass instance with the
        // same four values count as equal.
        if (!(obj instanceof TservicecontrolaccountKey)) {
            return false;
        }
        TservicecontrolaccountKey other = (TservicecontrolaccountKey) obj;
        // Objects.equals treats two nulls as equal, so keys with the same parts left null still
        // match.
        return Objects.equals(ccuenta, other.ccuenta)
                && Objects.equals(secuencia, other.secuencia)
                && Objects.equals(numerotarjeta, other.numerotarjeta)
                && Objects.equals(cpersona_compania, other.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Objects.hash starts at 1, multiplies by 31 for each field and adds 0 for a null. With
        // all four fields null the result is 923521, which is 31 to the fourth power. The order of
        // the fields here changes the value but not equality.
        return Objects.hash(ccuenta, secuencia, numerotarjeta, cpersona_compania);
    }
}
