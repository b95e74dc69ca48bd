/*
 * Four-field composite key for Tsubsystemtransactionevent, made of cpersona_compania, csubsistema,
 * cevento and fhasta. The csubsistema here belongs to the key, while the entity carries a separate
 * csubsistema_transaccion column, so the two values are stored independently.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a subsystem event: company, subsystem, event code and validity end.
 */
@Embeddable
public class TsubsystemtransactioneventKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cevento;
    private Timestamp fhasta;

    public TsubsystemtransactioneventKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCevento() {
        return cevento;
    }

    public void setCevento(String cevento) {
        this.cevento = cevento;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TsubsystemtransactioneventKey)) {
            return false;
        }
        TsubsystemtransactioneventKey other = (TsubsystemtransactioneventKey) obj;
        // Compares all four fields null-safely. The String fields compare exactly, so letter case
        // and trailing spaces count.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(cevento, other.cevento)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys always produce the same hash.
        return Objects.hash(cpersona_compania, csubsistema, cevento, fhasta);
    }
}
