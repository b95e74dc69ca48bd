/*
 * JPA entity for table TUSUARIOCOMPANIAROLES whose identity is the composite TusercompanyroleKey.
 * The provider finds rows by that key and loads csucursal and coficina as plain non-key columns.
 * Both are Integer wrappers, so a null column comes back as null rather than 0.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A role of a user in a company, at a branch and office.
 */
@Entity
@Table(name = "TUSUARIOCOMPANIAROLES")
public class Tusercompanyrole implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id annotation sits on a field, so JPA uses field access for this entity and its key: it
     * reads and writes the fields directly rather than calling the getters and setters.
     */
    @EmbeddedId
    private TusercompanyroleKey pk;

    private Integer csucursal;
    private Integer coficina;

    /**
     * JPA needs this no-argument constructor to build instances when it loads rows.
     */
    public Tusercompanyrole() {
    }

    public TusercompanyroleKey getPk() {
        return pk;
    }

    public void setPk(TusercompanyroleKey pk) {
        this.pk = pk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }
}
