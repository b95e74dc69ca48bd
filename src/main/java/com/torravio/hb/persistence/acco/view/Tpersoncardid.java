/*
 * Maps TTARJETAPERSONASID as a row made only of its key, so a person-card link either exists or
 * not, with no other attributes to update.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The person who holds a card.
 */
@Entity
@Table(name = "TTARJETAPERSONASID")
public class Tpersoncardid implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersoncardidKey pk;


    public Tpersoncardid() {
    }

    /**
     * Builds the entity directly from a complete key.
     */
    public Tpersoncardid(TpersoncardidKey pk) {
        this.pk = pk;
    }

    public TpersoncardidKey getPk() {
        return pk;
    }

    public void setPk(TpersoncardidKey pk) {
        this.pk = pk;
    }
}
