/*
 * Maps TFRECUENCIAS as a JPA entity identified by the three-part TfrecuencyKey and carrying only
 * descripcion.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The description of a frequency for a company.
 */
@Entity
@Table(name = "TFRECUENCIAS")
public class Tfrecuency implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equality of this key decides row identity, so two instances with equal pk stand for the same
     * row in one persistence context.
     */
    @EmbeddedId
    private TfrecuencyKey pk;

    private String descripcion;

    public Tfrecuency() {
    }

    public TfrecuencyKey getPk() {
        return pk;
    }

    public void setPk(TfrecuencyKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
