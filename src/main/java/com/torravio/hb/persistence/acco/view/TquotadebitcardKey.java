package com.torravio.hb.persistence.acco.view;

import java.sql.Timestamp;

/**
 * Key of a debit card quota seen from the account side: the key of card.Tquotadebitcard.
 */
public class TquotadebitcardKey extends com.torravio.hb.persistence.card.TquotadebitcardKey {

    private static final long serialVersionUID = 1L;

    public TquotadebitcardKey() {
    }

    /**
     * Adds no fields; equals and hashCode come from the parent, so this key equals a parent key
     * with the same field values.
     */
    public TquotadebitcardKey(Integer cpersona_compania, String numerotarjeta, String ccanal,
            Timestamp fhasta) {
        super(cpersona_compania, numerotarjeta, ccanal, fhasta);
    }
}
