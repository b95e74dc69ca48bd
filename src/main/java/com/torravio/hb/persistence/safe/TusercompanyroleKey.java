/*
 * Composite primary key embedded in Tusercompanyrole, made of four mutable fields that together
 * identify one row. equals and hashCode are built from all four, so the persistence context and
 * hash-based collections treat two keys with the same values as the same row. Because fhasta is
 * part of the key, rows that differ only in that timestamp are distinct rows.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a role of a user in a company: user, company, role and validity end.
 */
@Embeddable
public class TusercompanyroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private Integer cpersona_compania;
    private Integer crol;
    private Timestamp fhasta;

    public TusercompanyroleKey() {
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCrol() {
        return crol;
    }

    public void setCrol(Integer crol) {
        this.crol = crol;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Compares field by field with Objects.equals, so a null field matches only null.
     * Timestamp.equals also compares nanoseconds, so two fhasta values that differ by a fraction
     * of a millisecond make the keys unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TusercompanyroleKey)) {
            return false;
        }
        TusercompanyroleKey other = (TusercompanyroleKey) obj;
        return Objects.equals(cusuario, other.cusuario)
                && Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(crol, other.crol)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys hash alike. Changing a field through
        // a setter after the key is in a HashMap or HashSet changes its hash and strands the entry
        // there.
        return Objects.hash(cusuario, cpersona_compania, crol, fhasta);
    }
}
