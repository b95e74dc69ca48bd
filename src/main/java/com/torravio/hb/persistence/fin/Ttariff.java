package com.torravio.hb.persistence.fin;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.torravio.common.financial.tariff.AbstractTariff;

/**
 * The tariff of an item of a transaction on a channel: its values, the term of its rate and the
 * CommandTariff class that computes the fee (none: the fee is cobromaximo).
 */
@Entity
@Table(name = "TTARIFAS")
public class Ttariff extends AbstractTariff {

    private static final long serialVersionUID = 1L;

    /**
     * No setters: the provider fills pk, comandotarifa and plazo through the fields, which field
     * access allows.
     */
    @EmbeddedId
    private TtariffKey pk;

    private String comandotarifa;
    private Integer plazo;

    /**
     * Required by the provider to instantiate rows.
     */
    public Ttariff() {
    }

    public TtariffKey getPk() {
        return pk;
    }

    public String getComandotarifa() {
        return comandotarifa;
    }

    public Integer getPlazo() {
        return plazo;
    }
}
