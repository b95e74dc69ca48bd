package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The accounting date of a branch of a company (branch 0: the company's); earlier rows, closed by
 * their fhasta, hold the earlier dates.
 */
@Entity
@Table(name = "TFECHASCONTABLES")
public class Taccountingdate implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountingdateKey pk;

    private Date fcontable;

    public Taccountingdate() {
    }

    /**
     * fcontable has a getter only and no field has a setter, so this class serves to read rows.
     */
    public Date getFcontable() {
        return fcontable;
    }
}
