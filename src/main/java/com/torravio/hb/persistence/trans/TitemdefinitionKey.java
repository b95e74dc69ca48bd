/*
 * Five-field composite key embedded in Titemdefinition. csubsistema, ctransaccion,
 * versiontransaccion, rubro and fhasta together identify one row, and equals and hashCode cover
 * all of them. A lookup must therefore fill every field exactly, fhasta included.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an item of a transaction: subsystem, transaction, version, item and validity end.
 */
@Embeddable
public class TitemdefinitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Integer rubro;
    private Timestamp fhasta;

    public TitemdefinitionKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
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
        if (!(obj instanceof TitemdefinitionKey)) {
            return false;
        }
        TitemdefinitionKey other = (TitemdefinitionKey) obj;
        // Compares all five fields null-safely. rubro is an Integer, but versiontransaccion and
        // the other codes are Strings, so values that differ in padding or letter case are
        // different keys.
        return Objects.equals(csubsistema, other.csubsistema)
                && Objects.equals(ctransaccion, other.ctransaccion)
                && Objects.equals(versiontransaccion, other.versiontransaccion)
                && Objects.equals(rubro, other.rubro)
                && Objects.equals(fhasta, other.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals. Do not change a key through its setters while it
        // is stored in a hash-based collection.
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro, fhasta);
    }
}
