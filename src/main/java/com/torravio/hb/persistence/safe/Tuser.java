/*
 * Entity mapping a TuserKey to a cpersona value.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A user of the system and the person behind it.
 */
@Entity
@Table(name = "TUSUARIOS")
public class Tuser implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TuserKey pk;

    /**
     * Stored as a plain Integer with no association mapping, so JPA loads no related entity from
     * it. Nothing here checks the value against any other table.
     */
    private Integer cpersona;

    public Tuser() {
    }

    public TuserKey getPk() {
        return pk;
    }

    public void setPk(TuserKey pk) {
        this.pk = pk;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }
}
