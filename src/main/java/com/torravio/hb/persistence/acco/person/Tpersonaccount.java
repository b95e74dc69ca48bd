/*
 * Maps a TCUENTASPERSONA row, one relation between a person and an account version keyed by
 * TpersonaccountKey, with crelacionproducto as its only non-key column.
 */
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A person related to an account, with the kind of relation (PRI for the holder).
 */
@Entity
@Table(name = "TCUENTASPERSONA")
public class Tpersonaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonaccountKey pk;

    /**
     * Free text code; nothing in this class restricts it to PRI or to any other set of values.
     */
    private String crelacionproducto;

    public Tpersonaccount() {
    }

    public TpersonaccountKey getPk() {
        return pk;
    }

    public void setPk(TpersonaccountKey pk) {
        this.pk = pk;
    }

    public String getCrelacionproducto() {
        return crelacionproducto;
    }

    public void setCrelacionproducto(String crelacionproducto) {
        this.crelacionproducto = crelacionproducto;
    }
}
