/*
 * Composite key embedded in Tfrecuency, equal to another key only when cfrecuencia,
 * cpersona_compania and fhasta all match by value. It has a setter for each part and no
 * constructor with arguments, so callers build it empty and set each field.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a frequency description: frequency, company and validity end.
 */
@Embeddable
public class TfrecuencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cfrecuencia;
    private Integer cpersona_compania;
    /**
     * Part of the key, so rows for the same frequency and company are told apart by this
     * timestamp.
     */
    private Timestamp fhasta;

    public TfrecuencyKey() {
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TfrecuencyKey)) {
            return false;
        }
        TfrecuencyKey other = (TfrecuencyKey) obj;
        // Null parts equal null parts through Objects.equals. A Timestamp never equals a plain
        // java.util.Date, because Timestamp.equals needs a Timestamp argument.
        return Objects.equals(cfrecuencia, other.cfrecuencia)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so keys that are equal hash alike.
        return Objects.hash(cfrecuencia, cpersona_compania, fhasta);
    }
}
