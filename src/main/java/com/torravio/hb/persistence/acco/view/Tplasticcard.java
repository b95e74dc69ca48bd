/*
 * Maps TTARJETAPLASTICOS using TplasticcardKey from the card package and exposes only
 * cestatusplastico. A JPA entity name defaults to the simple class name, so the fully qualified
 * name given here keeps it distinct from any other entity called Tplasticcard.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import com.torravio.hb.persistence.card.TplasticcardKey;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A card plastic seen from the account side (same table as card.Tplasticcard).
 */
@Entity(name = "com.torravio.hb.persistence.acco.view.Tplasticcard")
@Table(name = "TTARJETAPLASTICOS")
public class Tplasticcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TplasticcardKey pk;

    /**
     * Plain text status, with no checks in this class.
     */
    private String cestatusplastico;

    public Tplasticcard() {
    }

    public TplasticcardKey getPk() {
        return pk;
    }

    public void setPk(TplasticcardKey pk) {
        this.pk = pk;
    }

    public String getCestatusplastico() {
        return cestatusplastico;
    }

    public void setCestatusplastico(String cestatusplastico) {
        this.cestatusplastico = cestatusplastico;
    }
}
