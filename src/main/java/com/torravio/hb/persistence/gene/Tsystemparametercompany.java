/*
 * Maps TCOMPANIAPARAMETROSSISTEMA as a JPA entity keyed by company, parameter code and fhasta. The
 * value is held in three separate fields: valortexto, valornumerico and valorfecha. Nothing here
 * picks which one applies, so readers must know which field a given parameter uses, and the others
 * may be null.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The value of a system parameter for a company (text, number or date).
 */
@Entity
@Table(name = "TCOMPANIAPARAMETROSSISTEMA")
public class Tsystemparametercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsystemparametercompanyKey pk;

    private String valortexto;
    /**
     * A BigDecimal, so compare with compareTo: equals treats 5.0 and 5.00 as different because
     * their scales differ.
     */
    private BigDecimal valornumerico;
    private Date valorfecha;

    public Tsystemparametercompany() {
    }

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pk) {
        this.pk = pk;
    }

    public String getValortexto() {
        return valortexto;
    }

    public void setValortexto(String valortexto) {
        this.valortexto = valortexto;
    }

    public BigDecimal getValornumerico() {
        return valornumerico;
    }

    public void setValornumerico(BigDecimal valornumerico) {
        this.valornumerico = valornumerico;
    }

    public Date getValorfecha() {
        return valorfecha;
    }

    public void setValorfecha(Date valorfecha) {
        this.valorfecha = valorfecha;
    }
}
