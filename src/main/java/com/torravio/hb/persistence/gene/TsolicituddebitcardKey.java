/*
 * Composite key embedded in Tsolicituddebitcard, compared by value over cpersona, fsolicitud and
 * fhasta. It can be built empty, for the persistence provider, or with all three parts at once.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a debit card request: person, request time and validity end.
 */
@Embeddable
public class TsolicituddebitcardKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Timestamp fsolicitud;
    private Timestamp fhasta;

    public TsolicituddebitcardKey() {
    }

    /**
     * fsolicitud and fhasta are both Timestamp, so swapping them still compiles but builds a
     * different key. Pass them in parameter order.
     */
    public TsolicituddebitcardKey(Integer cpersona, Timestamp fsolicitud, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.fsolicitud = fsolicitud;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Timestamp getFsolicitud() {
        return fsolicitud;
    }

    public void setFsolicitud(Timestamp fsolicitud) {
        this.fsolicitud = fsolicitud;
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
        if (!(obj instanceof TsolicituddebitcardKey)) {
            return false;
        }
        TsolicituddebitcardKey other = (TsolicituddebitcardKey) obj;
        // Both timestamps take part, and Timestamp.equals also compares nanoseconds, so a value
        // rounded to milliseconds on one side no longer matches.
        return Objects.equals(cpersona, other.cpersona)
                && Objects.equals(fsolicitud, other.fsolicitud)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal keys hash alike.
        return Objects.hash(cpersona, fsolicitud, fhasta);
    }
}
