/*
 * When the request field _VALIDAR is 1, checks whether the account in CCUENTA of the
 * ttarjetassolicitud1 record already has a principal card. That card may be active in ttarjetas or
 * pending in ttarjetadebitosolicitud with plastic status APR or SOL. A card marked P fails if such
 * a card exists, and a card marked A fails if none exists. Both checks run the same query and look
 * only at whether it yields a row, and the reverse path repeats the validation.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.StandardBasicTypes;

/**
 * Valida que una cuenta no tenga mas de una tarjeta principal y que
 * una tarjeta adicional solo se ingrese si la cuenta ya tiene una principal
 *
 */
public class ValidateAccountCard extends MaintenanceCommandNG
{

    /**
     * The UNION covers cards already issued and requests still in process; the one :fhasta value
     * is used in all three FHASTA conditions.
     */
    private static final String SQL_QUERY_ADDITIONALCARD = 
           "select tcv.ccuenta card from ttarjetas tt"+
           " inner join ttarjetacuentasvista tcv"+
           " on tcv.numerotarjeta = tt.numerotarjeta"+
           " WHERE tt.principaladicional = 'P'"+
           " AND tcv.ccuenta =:ccuenta"+
           " AND tt.fhasta =:fhasta AND tcv.fhasta =:fhasta "+
           " UNION" +
           " SELECT ts.ccuenta card FROM ttarjetadebitosolicitud ts"+
           " WHERE ts.principaladicional = 'P'"+
           " AND ts.ccuenta =:ccuenta"+
           " AND ts.cestatusplastico in ('APR', 'SOL')"+
           " AND ts.fhasta =:fhasta ";

    @In
    private Detail pDetail;
    
    /**
     * Injected from the first record of the ttarjetassolicitud1 table and compared against P and
     * A.
     */
    @In(alias="ttarjetassolicitud1",name="PRINCIPALADICIONAL",record=0)
    private String principaladicional;
    
    @In(alias="ttarjetassolicitud1",name="CCUENTA",record=0)
    private String ccuenta;
    
    private static final long serialVersionUID = 1L;

    public void executeNormal() throws Exception
    {
        String validar = (String) pDetail.findFieldByName("_VALIDAR").getValue();
        // Any value other than 1 skips both checks; a null value throws NullPointerException here.
        if(validar.compareTo("1")==0){
            // Only one of the two checks acts for a given card, since each returns at once unless
            // principaladicional is its letter.
            validateAdditionalCard();
            validateMainCard();
        }
    }

    public void executeReverse() throws Exception {
       this.executeNormal(); 
    }



    public void validateMainCard(){
        if(principaladicional.compareTo("A")==0){
            ScrollableResults scrollCard = null;
            boolean cuentaPrincipal = true;
            SQLQuery queryAdditionalCard = Helper.createSQLQuery(SQL_QUERY_ADDITIONALCARD);
            queryAdditionalCard.setString("ccuenta",ccuenta);
            queryAdditionalCard.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            queryAdditionalCard.addScalar("card",StandardBasicTypes.STRING);
            try{
                scrollCard = queryAdditionalCard.scroll(); 
                // next() only reports whether at least one principal card row exists; the value
                // itself is not read.
                cuentaPrincipal = scrollCard.next();
            }catch(Exception e){
                // A query failure counts as no principal card, so an A card then fails with
                // DIV975.
                cuentaPrincipal = false;
            }finally{
                if(scrollCard != null)
                    scrollCard.close();
            }
            if (!cuentaPrincipal){
                    throw new TorravioException("DIV975","LA CUENTA {0} NO TIENE ASIGNADA UNA TARJETA COMO PRINCIPAL",new Object []{ccuenta});
            }
        }
    }
    
    
    public void validateAdditionalCard(){
        if(principaladicional.compareTo("P")==0){
            ScrollableResults scrollCard = null;
            boolean cuentaPrincipal = true;
            SQLQuery queryAdditionalCard = Helper.createSQLQuery(SQL_QUERY_ADDITIONALCARD);
            queryAdditionalCard.setString("ccuenta",ccuenta);
            queryAdditionalCard.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            queryAdditionalCard.addScalar("card",StandardBasicTypes.STRING);
            try{
                scrollCard = queryAdditionalCard.scroll();
                cuentaPrincipal = scrollCard.next();
            }catch(Exception e){
                 // Here a query failure counts as no principal card, so a P card passes.
                 cuentaPrincipal=false;
            }finally{
                if(scrollCard != null)
                    scrollCard.close();
            }
            // Example: the account already has an active P card in ttarjetas, so a new P request
            // finds a row and gets DIV975.
            if (cuentaPrincipal){
                    throw new TorravioException("DIV975","LA CUENTA {0} YA TIENE ASIGNADA UNA TARJETA COMO PRINCIPAL",new Object []{ccuenta});
            }
        }
    }
    
}
