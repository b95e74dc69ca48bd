package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An item of a transaction: debit or credit, balance group, paired item and receivables
 * (cuentaporcobrar "1": a debit that the balance cannot cover is left owed; "2": the item collects
 * what its account owes for it).
 */
@Entity
@Table(name = "TITEMSDEFINICION")
public class Titemdefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TitemdefinitionKey pk;

    /**
     * Debit or credit, balance group, paired item and receivables describe the item and are not
     * part of its key.
     */
    private String debitocredito;
    private String cgrupobalance;
    private Integer rubro_par;
    private String cuentaporcobrar;

    public Titemdefinition() {
    }

    public TitemdefinitionKey getPk() {
        return pk;
    }

    public void setPk(TitemdefinitionKey pk) {
        this.pk = pk;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String debitocredito) {
        this.debitocredito = debitocredito;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public Integer getRubro_par() {
        return rubro_par;
    }

    public void setRubro_par(Integer rubro_par) {
        this.rubro_par = rubro_par;
    }

    /**
     * This class has no setter for cuentaporcobrar, so within it the value only comes from the
     * loaded row.
     */
    public String getCuentaporcobrar() {
        return cuentaporcobrar;
    }
}
