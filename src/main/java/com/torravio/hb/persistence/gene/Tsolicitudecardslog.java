/*
 * Maps TLOGSOLICITUDTARJETAS as a JPA entity keyed by company and request time through
 * TsolicitudecardslogKey. It records cusuario, totaltarjetas and the numerotarjetainicial and
 * numerotarjetafinal strings. Field access applies because @EmbeddedId is on a field, and each
 * setter only stores its value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A plastic order: how many cards, and the first and last card number.
 */
@Entity
@Table(name = "TLOGSOLICITUDTARJETAS")
public class Tsolicitudecardslog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator is declared, so the key must be set before persisting.
     */
    @EmbeddedId
    private TsolicitudecardslogKey pk;

    private String cusuario;
    /**
     * Stored on its own; nothing here checks it against the range between the initial and final
     * numbers.
     */
    private Integer totaltarjetas;
    /**
     * Kept as a String, so leading zeros survive and ordering is by character. For example, "0999"
     * sorts before "1000", but "999" sorts after it.
     */
    private String numerotarjetainicial;
    private String numerotarjetafinal;

    public Tsolicitudecardslog() {
    }

    public TsolicitudecardslogKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudecardslogKey pk) {
        this.pk = pk;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Integer getTotaltarjetas() {
        return totaltarjetas;
    }

    public void setTotaltarjetas(Integer totaltarjetas) {
        this.totaltarjetas = totaltarjetas;
    }

    public String getNumerotarjetainicial() {
        return numerotarjetainicial;
    }

    public void setNumerotarjetainicial(String numerotarjetainicial) {
        this.numerotarjetainicial = numerotarjetainicial;
    }

    public String getNumerotarjetafinal() {
        return numerotarjetafinal;
    }

    public void setNumerotarjetafinal(String numerotarjetafinal) {
        this.numerotarjetafinal = numerotarjetafinal;
    }
}
