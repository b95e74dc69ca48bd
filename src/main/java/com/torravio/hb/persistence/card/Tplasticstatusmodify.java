/*
 * Maps a row of TCAMBIOSESTATUSPLASTICO that holds nothing but its embedded key. A channel's
 * change from one status to another is recorded only by the existence of a row with that key.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A plastic status change that a channel may make.
 */
@Entity
@Table(name = "TCAMBIOSESTATUSPLASTICO")
public class Tplasticstatusmodify implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TplasticstatusmodifyKey pk;


    public Tplasticstatusmodify() {
    }

    public TplasticstatusmodifyKey getPk() {
        return pk;
    }

    public void setPk(TplasticstatusmodifyKey pk) {
        this.pk = pk;
    }
}
