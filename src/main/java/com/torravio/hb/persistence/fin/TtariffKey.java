/*
 * Composite key embedded in Ttariff, equal to another key only when all six fields match by value.
 * Only rubro has a getter, and nothing in the class sets any field. Instances get their values
 * from the persistence provider through field access when a row is loaded.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a tariff: subsystem, transaction, version, item, channel and validity end.
 */
@Embeddable
public class TtariffKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private String ccanal;
    private Timestamp fhasta;

    public TtariffKey() {
    }

    public Integer getRubro() {
        return rubro;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TtariffKey)) {
            return false;
        }
        TtariffKey other = (TtariffKey) obj;
        // Every part must match, fhasta included. Timestamp.equals also compares nanoseconds, so
        // two values in the same millisecond with different nanos make the keys unequal.
        return Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(ctransaccion, other.ctransaccion)
                && Objects.equals(versiontransaccion, other.versiontransaccion)
                && Objects.equals(rubro, other.rubro)
                && Objects.equals(ccanal, other.ccanal)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal keys always hash alike.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro, ccanal, fhasta);
    }
}
