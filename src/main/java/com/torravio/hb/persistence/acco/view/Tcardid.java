/*
 * Maps a TTARJETASID row keyed by company and card number only, so each card number has one such
 * row per company however many Tcard versions it has; numeroenbanda, csubsistema and cservicio are
 * plain values.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A card number, with its magnetic-stripe number, subsystem and service.
 */
@Entity
@Table(name = "TTARJETASID")
public class Tcardid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcardidKey pk;

    private String numeroenbanda;
    private String csubsistema;
    /**
     * Integer wrapper, so a NULL cservicio reads as null rather than zero.
     */
    private Integer cservicio;

    /**
     * Required by JPA, and the only constructor, so pk is set through setPk.
     */
    public Tcardid() {
    }

    public TcardidKey getPk() {
        return pk;
    }

    public void setPk(TcardidKey pk) {
        this.pk = pk;
    }

    public String getNumeroenbanda() {
        return numeroenbanda;
    }

    public void setNumeroenbanda(String numeroenbanda) {
        this.numeroenbanda = numeroenbanda;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public Integer getCservicio() {
        return cservicio;
    }

    public void setCservicio(Integer cservicio) {
        this.cservicio = cservicio;
    }
}
