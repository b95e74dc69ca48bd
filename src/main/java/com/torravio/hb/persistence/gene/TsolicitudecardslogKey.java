/*
 * Composite key embedded in Tsolicitudecardslog, equal to another key only when cpersona_compania
 * and fsolicitud are both equal by value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a plastic order log entry: company and order time.
 */
@Embeddable
public class TsolicitudecardslogKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Timestamp fsolicitud;

    public TsolicitudecardslogKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Timestamp getFsolicitud() {
        return fsolicitud;
    }

    public void setFsolicitud(Timestamp fsolicitud) {
        this.fsolicitud = fsolicitud;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TsolicitudecardslogKey)) {
            return false;
        }
        TsolicitudecardslogKey other = (TsolicitudecardslogKey) obj;
        // fsolicitud is the only time part, so two entries for one company need distinct
        // timestamps. Equal times map to the same key and therefore the same row.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(fsolicitud, other.fsolicitud);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal keys on equal hashes.
        return Objects.hash(cpersona_compania, fsolicitud);
    }
}
