/*
 * Entity whose only state is its TserviceproductKey. The existence of a row is all it records, and
 * nothing besides the key can be read or updated.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A service offered with a product.
 */
@Entity
@Table(name = "TSERVICIOSPRODUCTO")
public class Tserviceproduct implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TserviceproductKey pk;


    public Tserviceproduct() {
    }

    public TserviceproductKey getPk() {
        return pk;
    }

    public void setPk(TserviceproductKey pk) {
        this.pk = pk;
    }
}
