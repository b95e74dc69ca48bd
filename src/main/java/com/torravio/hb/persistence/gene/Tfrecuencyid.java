/*
 * Maps TFRECUENCIASID as a JPA entity keyed by cfrecuencia alone, holding numerodias with plain
 * getters and setters.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A frequency and its length in days.
 */
@Entity
@Table(name = "TFRECUENCIASID")
public class Tfrecuencyid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer cfrecuencia;

    /**
     * An Integer that is null when unset. Check it before unboxing, for example in arithmetic, or
     * a NullPointerException follows.
     */
    private Integer numerodias;

    public Tfrecuencyid() {
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public Integer getNumerodias() {
        return numerodias;
    }

    public void setNumerodias(Integer numerodias) {
        this.numerodias = numerodias;
    }
}
