/*
 * Maps TNATURALINFORMACIONBASICA as a JPA entity keyed by TbasicinformationnaturalKey. It holds
 * primernombre, segundonombre, apellidopaterno and apellidomaterno as separate strings with plain
 * getters and setters.
 */
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The names of a natural person.
 */
@Entity
@Table(name = "TNATURALINFORMACIONBASICA")
public class Tbasicinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity comes from this embedded key, so the names can change through their setters without
     * changing which row the instance stands for.
     */
    @EmbeddedId
    private TbasicinformationnaturalKey pk;

    /**
     * Each name part is stored separately and none is checked, so any of them may be null or
     * empty. Building a full name means joining the parts and skipping the missing ones.
     */
    private String primernombre;
    private String segundonombre;
    private String apellidopaterno;
    private String apellidomaterno;

    public Tbasicinformationnatural() {
    }

    public TbasicinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TbasicinformationnaturalKey pk) {
        this.pk = pk;
    }

    public String getPrimernombre() {
        return primernombre;
    }

    public void setPrimernombre(String primernombre) {
        this.primernombre = primernombre;
    }

    public String getSegundonombre() {
        return segundonombre;
    }

    public void setSegundonombre(String segundonombre) {
        this.segundonombre = segundonombre;
    }

    public String getApellidopaterno() {
        return apellidopaterno;
    }

    public void setApellidopaterno(String apellidopaterno) {
        this.apellidopaterno = apellidopaterno;
    }

    public String getApellidomaterno() {
        return apellidomaterno;
    }

    public void setApellidomaterno(String apellidomaterno) {
        this.apellidomaterno = apellidomaterno;
    }
}
