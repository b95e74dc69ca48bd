/*
 * Three-field composite identifier of Tnotificationuser, built through the no-argument constructor
 * and setters or through the constructor that takes all three. equals and hashCode use
 * cpersona_compania, cusuario and fnotificacion, so one cusuario can hold many notifications as
 * long as each fnotificacion differs.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a user notification: company, user and notification time.
 */
@Embeddable
public class TnotificationuserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cusuario;
    private Timestamp fnotificacion;

    public TnotificationuserKey() {
    }

    /**
     * Two notifications with the same cpersona_compania and cusuario, created with the same
     * fnotificacion, get equal keys. Persisting both would clash on the primary key.
     */
    public TnotificationuserKey(Integer cpersona_compania, String cusuario, Timestamp fnotificacion) {
        this.cpersona_compania = cpersona_compania;
        this.cusuario = cusuario;
        this.fnotificacion = fnotificacion;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Timestamp getFnotificacion() {
        return fnotificacion;
    }

    public void setFnotificacion(Timestamp fnotificacion) {
        this.fnotificacion = fnotificacion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TnotificationuserKey)) {
            return false;
        }
        TnotificationuserKey other = (TnotificationuserKey) obj;
        // cusuario is compared as a String by content, and case counts.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(cusuario, other.cusuario)
                && Objects.equals(fnotificacion, other.fnotificacion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cusuario, fnotificacion);
    }
}
