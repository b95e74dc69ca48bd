/*
 * Maps TPERSONA as a JPA entity keyed by person code and fhasta through TpersonKey, so one person
 * code can have several rows that differ by fhasta. The remaining fields are strings with plain
 * getters and setters and no checks.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person (customer) of the bank.
 */
@Entity
@Table(name = "TPERSONA")
public class Tperson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Loading by primary key needs both parts of TpersonKey; the person code alone does not pick
     * out a single row.
     */
    @EmbeddedId
    private TpersonKey pk;

    private String ctipopersona;
    private String ctipoidentificacion;
    /**
     * Kept as a String, so identifiers keep leading zeros and non-digit characters.
     */
    private String identificacion;
    private String nombrelegal;

    public Tperson() {
    }

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public String getCtipopersona() {
        return ctipopersona;
    }

    public void setCtipopersona(String ctipopersona) {
        this.ctipopersona = ctipopersona;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String nombrelegal) {
        this.nombrelegal = nombrelegal;
    }
}
