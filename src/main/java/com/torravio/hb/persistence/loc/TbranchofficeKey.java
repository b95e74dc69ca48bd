/*
 * Composite key embedded in Tbranchoffice, equal to another key only when cpersona_compania,
 * coficina and csucursal all match by value.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of an office of a branch: company, office and branch.
 */
@Embeddable
public class TbranchofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Integer coficina;
    private Integer csucursal;

    public TbranchofficeKey() {
    }

    /**
     * All three parameters are Integer and coficina comes before csucursal, so swapping office and
     * branch compiles and silently builds another key. For example, (1, 5, 2) and (1, 2, 5) are
     * unequal.
     */
    public TbranchofficeKey(Integer cpersona_compania, Integer coficina, Integer csucursal) {
        this.cpersona_compania = cpersona_compania;
        this.coficina = coficina;
        this.csucursal = csucursal;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TbranchofficeKey)) {
            return false;
        }
        TbranchofficeKey other = (TbranchofficeKey) obj;
        // Objects.equals on Integer compares values, not references, so two keys built from
        // separate Integer objects holding 200 are still equal.
        return Objects.equals(cpersona_compania, other.cpersona_compania)
                && Objects.equals(coficina, other.coficina)
                && Objects.equals(csucursal, other.csucursal);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Objects.hash passes them to Arrays.hashCode, so
        // argument order changes the hash but not its agreement with equals.
        return Objects.hash(cpersona_compania, coficina, csucursal);
    }
}
