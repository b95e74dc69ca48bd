/*
 * Maps a row of TTARJETAPLASTICOS to a JPA entity for one plastic of a card. The row is keyed by
 * company, card number, plastic sequence and validity end, and holds a start time, a status and
 * other String, Integer and Date columns. The provider builds it through the no-argument
 * constructor and fills the fields directly, since the id annotation sits on a field. Besides
 * getters and setters, cloneMe returns a new instance carrying the same values under a newly built
 * key object.
 */
package com.torravio.hb.persistence.card;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A plastic of a debit card, with its status and issuing data.
 */
@Entity
@Table(name = "TTARJETAPLASTICOS")
public class Tplasticcard implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TplasticcardKey pk;

    /**
     * The start time is a plain column. Only the key's fhasta takes part in identity.
     */
    private Timestamp fdesde;
    private String cestatusplastico;
    private String numeroenbanda;
    private String nombreenplastico;
    private String textosaludo;
    private String codigoseguridad;
    private String cmodeloplastico;
    private Integer numeroalgoritmo;
    private Integer pinoffset;
    /**
     * These four are java.sql.Date values, holding a day only, whereas fdesde and the key's fhasta
     * are Timestamps.
     */
    private Date femision;
    private Date fexpiracion;
    private Date ftransaccion;
    private Date fultimousoatm;
    private Integer csucursal;
    private Integer coficina;
    private Integer csucursal_apertura;
    private Integer coficina_apertura;
    private Integer csucursal_retiro;
    private Integer coficina_retiro;
    private String cusuario;
    /**
     * A plain column with no version annotation, stored and returned as given.
     */
    private Integer versioncontrol;

    /**
     * The only constructor. Every field starts null, pk included, so cloneMe throws a
     * NullPointerException until a key is set.
     */
    public Tplasticcard() {
    }

    public TplasticcardKey getPk() {
        return pk;
    }

    public void setPk(TplasticcardKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCestatusplastico() {
        return cestatusplastico;
    }

    public void setCestatusplastico(String cestatusplastico) {
        this.cestatusplastico = cestatusplastico;
    }

    public String getNumeroenbanda() {
        return numeroenbanda;
    }

    public void setNumeroenbanda(String numeroenbanda) {
        this.numeroenbanda = numeroenbanda;
    }

    public String getNombreenplastico() {
        return nombreenplastico;
    }

    public void setNombreenplastico(String nombreenplastico) {
        this.nombreenplastico = nombreenplastico;
    }

    public String getTextosaludo() {
        return textosaludo;
    }

    public void setTextosaludo(String textosaludo) {
        this.textosaludo = textosaludo;
    }

    public String getCodigoseguridad() {
        return codigoseguridad;
    }

    public void setCodigoseguridad(String codigoseguridad) {
        this.codigoseguridad = codigoseguridad;
    }

    public String getCmodeloplastico() {
        return cmodeloplastico;
    }

    public void setCmodeloplastico(String cmodeloplastico) {
        this.cmodeloplastico = cmodeloplastico;
    }

    public Integer getNumeroalgoritmo() {
        return numeroalgoritmo;
    }

    public void setNumeroalgoritmo(Integer numeroalgoritmo) {
        this.numeroalgoritmo = numeroalgoritmo;
    }

    public Integer getPinoffset() {
        return pinoffset;
    }

    public void setPinoffset(Integer pinoffset) {
        this.pinoffset = pinoffset;
    }

    public Date getFemision() {
        return femision;
    }

    public void setFemision(Date femision) {
        this.femision = femision;
    }

    public Date getFexpiracion() {
        return fexpiracion;
    }

    public void setFexpiracion(Date fexpiracion) {
        this.fexpiracion = fexpiracion;
    }

    public Date getFtransaccion() {
        return ftransaccion;
    }

    public void setFtransaccion(Date ftransaccion) {
        this.ftransaccion = ftransaccion;
    }

    public Date getFultimousoatm() {
        return fultimousoatm;
    }

    public void setFultimousoatm(Date fultimousoatm) {
        this.fultimousoatm = fultimousoatm;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCsucursal_apertura() {
        return csucursal_apertura;
    }

    public void setCsucursal_apertura(Integer csucursal_apertura) {
        this.csucursal_apertura = csucursal_apertura;
    }

    public Integer getCoficina_apertura() {
        return coficina_apertura;
    }

    public void setCoficina_apertura(Integer coficina_apertura) {
        this.coficina_apertura = coficina_apertura;
    }

    public Integer getCsucursal_retiro() {
        return csucursal_retiro;
    }

    public void setCsucursal_retiro(Integer csucursal_retiro) {
        this.csucursal_retiro = csucursal_retiro;
    }

    public Integer getCoficina_retiro() {
        return coficina_retiro;
    }

    public void setCoficina_retiro(Integer coficina_retiro) {
        this.coficina_retiro = coficina_retiro;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }

    /**
     * Returns the copy typed as Object, so callers must cast it to Tplasticcard. pk must be
     * non-null, since its four getters are read before anything else.
     */
    public Object cloneMe() {
        Tplasticcard copy = new Tplasticcard();
        // The key is rebuilt from its four values, so setting a field on the copy's key leaves
        // this instance's key as it was. The two keys still compare equal until one of them
        // changes.
        copy.setPk(new TplasticcardKey(pk.getCpersona_compania(), pk.getNumerotarjeta(), pk.getSplastico(),
                pk.getFhasta()));
        // The remaining fields are assigned as they are. String and Integer values cannot change,
        // but the Timestamp and Date objects are shared, so mutating one through either instance
        // shows in both.
        copy.setFdesde(fdesde);
        copy.setCestatusplastico(cestatusplastico);
        copy.setNumeroenbanda(numeroenbanda);
        copy.setNombreenplastico(nombreenplastico);
        copy.setTextosaludo(textosaludo);
        copy.setCodigoseguridad(codigoseguridad);
        copy.setCmodeloplastico(cmodeloplastico);
        copy.setNumeroalgoritmo(numeroalgoritmo);
        copy.setPinoffset(pinoffset);
        copy.setFemision(femision);
        copy.setFexpiracion(fexpiracion);
        copy.setFtransaccion(ftransaccion);
        copy.setFultimousoatm(fultimousoatm);
        copy.setCsucursal(csucursal);
        copy.setCoficina(coficina);
        copy.setCsucursal_apertura(csucursal_apertura);
        copy.setCoficina_apertura(coficina_apertura);
        copy.setCsucursal_retiro(csucursal_retiro);
        copy.setCoficina_retiro(coficina_retiro);
        copy.setCusuario(cusuario);
        copy.setVersioncontrol(versioncontrol);
        // Every field of the class is copied above. A field added to the class needs a matching
        // line in this method, or the copy will leave it null.
        return copy;
    }
}
