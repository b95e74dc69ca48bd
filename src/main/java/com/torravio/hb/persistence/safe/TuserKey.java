/*
 * Composite identifier of Tuser made of cusuario and fhasta. equals and hashCode use both, so one
 * cusuario can appear in several rows that differ in fhasta.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a user version: user code and validity end.
 */
@Embeddable
public class TuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Timestamp fhasta;

    public TuserKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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
        if (!(obj instanceof TuserKey)) {
            return false;
        }
        TuserKey other = (TuserKey) obj;
        // The order of the fields in Objects.hash does not affect correctness, as long as hashCode
        // reads the same fields that equals compares. With both fields null, the hash is 961.
        return Objects.equals(cusuario, other.cusuario)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cusuario, fhasta);
    }
}
