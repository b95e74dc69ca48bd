/*
 * Entity with two String columns, cheques and libreta, for each TviewproductKey, read and written
 * through plain accessors.
 */
package com.torravio.hb.persistence.prod.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A demand-account product: whether it has cheques or a passbook.
 */
@Entity
@Table(name = "TPRODUCTOSVISTA")
public class Tviewproduct implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TviewproductKey pk;

    /**
     * Kept as raw strings with no check on their content, so any value stored in the column comes
     * back unchanged.
     */
    private String cheques;
    private String libreta;

    /**
     * Used by JPA to create the instance.
     */
    public Tviewproduct() {
    }

    public TviewproductKey getPk() {
        return pk;
    }

    public void setPk(TviewproductKey pk) {
        this.pk = pk;
    }

    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    public String getLibreta() {
        return libreta;
    }

    public void setLibreta(String libreta) {
        this.libreta = libreta;
    }
}
