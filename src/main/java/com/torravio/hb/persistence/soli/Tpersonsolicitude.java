/*
 * JPA entity for TSOLICITUDPERSONAS that ties a person to a request through TpersonsolicitudeKey.
 * crelacionproducto is its only non-key column.
 */
package com.torravio.hb.persistence.soli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person related to a request, with the kind of relation (PRI for the holder).
 */
@Entity
@Table(name = "TSOLICITUDPERSONAS")
public class Tpersonsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This annotated field gives field access for the entity and its embedded key.
     */
    @EmbeddedId
    private TpersonsolicitudeKey pk;

    private String crelacionproducto;

    public Tpersonsolicitude() {
    }

    public TpersonsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TpersonsolicitudeKey pk) {
        this.pk = pk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String crelacionproducto) {
        this.crelacionproducto = crelacionproducto;
    }
}
