/*
 * Runs an HQL query that joins frequency, account-card view, plastic card and card entities for
 * the request's company. It looks for principal-account cards whose plastic has the RECEIVED
 * status, selecting the creation date, renewal frequency code and description, and the account.
 * executeNormal returns the Detail only when the status equals DELIVERED and otherwise throws
 * DVI252. The reverse path returns the Detail unchanged.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**                           
 * Comando para validar el estatus del plastico de la tarjeta
 */
public class ValidateExpirationCard extends MaintenanceCommand {
    
    /**
     * Every entity is limited to the open-ended FHASTA and the same company, and TS.principal =
     * '1' keeps only the principal account link of each card.
     */
    private static final String HQL_STATUS = "select tp.pk.numerotarjeta, " +
            "TT.fcreacion, TT.cfrecuencia_renovacion, TF.descripcion, TS.pk.ccuenta " +
            "FROM com.torravio.hb.persistence.gene.Tfrecuency TF , " +
            "com.torravio.hb.persistence.acco.view.Tviewaccountcard TS, " +
            "com.torravio.hb.persistence.card.Tplasticcard  tp, " +
            "com.torravio.hb.persistence.acco.view.Tcard TT " +
            "WHERE TF.pk.cfrecuencia = TT.cfrecuencia_renovacion aND TF.pk.fhasta = :fhasta " +
            "AND tp.pk.numerotarjeta=TS.pk.numerotarjeta " +
            "AND TS.pk.fhasta = :fhasta AND TS.principal = '1' AND tp.cestatusplastico = :status " +
            "AND tp.pk.fhasta = :fhasta AND TT.pk.numerotarjeta= tp.pk.numerotarjeta " +
            "AND TT.pk.fhasta = :fhasta and TT.pk.cpersona_compania= :cpersona " +
            "and TS.pk.cpersona_compania= :cpersona and tp.pk.cpersona_compania= :cpersona " +
            "and TF.pk.cpersona_compania= :cpersona";
    

    private Object[] verifyCardStatus(String status,Integer cpersona) throws Exception
    {
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(HQL_STATUS);
        // Timestamp form of the default expiry, matching the fhasta key columns compared in the
        // query.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setString("status",status);
        // The select returns column values: a row is their array.
        return (Object[])utilHB.getObject();
    }
    
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Integer cpersona=pDetail.getCompany();
        String status=PlasticCardStatus.RECEIVED.getStatus();
        // Any exception from the query reaches the caller before the status comparison.
        verifyCardStatus(status,cpersona);
        if (status.compareTo(PlasticCardStatus.DELIVERED.getStatus())==0){
            return pDetail;
        }else{
            // DVI252 takes no message arguments, hence the empty array.
            throw new TorravioException("DVI252","LA TARJETA SE ENCUENTRA BLOQUEADA",new Object[0]);
        }
    }
    
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }
    
}
