/*
 * Maps TMONEDASID as a JPA entity keyed by the single column cmoneda, holding numerodecimales with
 * plain getters and setters.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A currency and its number of decimals.
 */
@Entity
@Table(name = "TMONEDASID")
public class Tcurrencyid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String cmoneda;

    /**
     * Integer, so an unset or NULL column comes back as null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer numerodecimales;

    public Tcurrencyid() {
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getNumerodecimales() {
        return numerodecimales;
    }

    public void setNumerodecimales(Integer numerodecimales) {
        this.numerodecimales = numerodecimales;
    }
}
