/*
 * Maps a row of TCUENTACONTROLSERVICIO to a JPA entity holding four java.sql.Date columns for one
 * card on one account, identified by the embedded TservicecontrolaccountKey. The provider builds
 * it with the no-argument constructor and fills it through field access, because the id annotation
 * sits on a field. Values are stored and returned as given, and nothing here derives one date from
 * another.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The service charge dates of a card on an account.
 */
@Entity
@Table(name = "TCUENTACONTROLSERVICIO")
public class Tservicecontrolaccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TservicecontrolaccountKey pk;

    private Date fultimocobro;
    private Date fenvioalcobro;
    private Date fefectivacobro;
    private Date fproximocobro;

    public Tservicecontrolaccount() {
    }

    /**
     * Sets only the key, so all four dates stay null until they are set.
     */
    public Tservicecontrolaccount(TservicecontrolaccountKey pk) {
        this.pk = pk;
    }

    public TservicecontrolaccountKey getPk() {
        return pk;
    }

    public void setPk(TservicecontrolaccountKey pk) {
        this.pk = pk;
    }

    public Date getFultimocobro() {
        return fultimocobro;
    }

    public void setFultimocobro(Date fultimocobro) {
        this.fultimocobro = fultimocobro;
    }

    public Date getFenvioalcobro() {
        return fenvioalcobro;
    }

    public void setFenvioalcobro(Date fenvioalcobro) {
        this.fenvioalcobro = fenvioalcobro;
    }

    public Date getFefectivacobro() {
        return fefectivacobro;
    }

    public void setFefectivacobro(Date fefectivacobro) {
        this.fefectivacobro = fefectivacobro;
    }

    public Date getFproximocobro() {
        return fproximocobro;
    }

    public void setFproximocobro(Date fproximocobro) {
        this.fproximocobro = fproximocobro;
    }
}
