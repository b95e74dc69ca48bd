/*
 * Two-part composite key for Tcardservice. One cservicio can have several rows, told apart by
 * fhasta, and equals and hashCode use both fields.
 */
package com.torravio.hb.persistence.service;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a card service: service code and validity end.
 */
@Embeddable
public class TcardserviceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cservicio;
    private Timestamp fhasta;

    public TcardserviceKey() {
    }

    public Integer getCservicio() {
        return cservicio;
    }

    public void setCservicio(Integer cservicio) {
        this.cservicio = cservicio;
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
        if (!(obj instanceof TcardserviceKey)) {
            return false;
        }
        TcardserviceKey other = (TcardserviceKey) obj;
        // Both fields must match under Objects.equals, so two keys whose fields are all null
        // compare equal.
        return Objects.equals(cservicio, other.cservicio)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same fields as equals. For example, cservicio 5 with fhasta null
        // gives 31 * (31 + 5) + 0 = 1116.
        return Objects.hash(cservicio, fhasta);
    }
}
