/*
 * Stops a principal debit card from taking an account that the card-account view already shows as
 * principal for another card. executeNormal reads PRINCIPALADICIONAL from the first TTARJETAS
 * record. Only when that value is P does it check each TTARJETACUENTASVISTA record with a
 * non-empty PRINCIPAL, through verifyPrincipalAccount. That method counts view rows for the
 * account and principal value whose fhasta is the default expiry date, and any match raises
 * DVI257.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Valida cuenta principal de la tarjeta de débito.
 */
public class ValidatePrincipalAccount extends MaintenanceCommand {
    
    private final String HQL_PRINCIPALACCOUNT =
            "SELECT COUNT(*)" + "FROM com.torravio.hb.persistence.acco.view.Tviewaccountcard tp "
            + "WHERE tp.pk.ccuenta=:account AND tp.principal=:principal AND tp.pk.fhasta=:fhasta";

    /**
     * Valida que la cuenta seleccionada no sea asignada a dos tarjetas como principal.
     * 
     * @param account
     * @param principal
     * @return true si la cuenta ya está registrada como principal
     * @throws Exception
     */
    private Boolean verifyPrincipalAccount(String account, String principal)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PRINCIPALACCOUNT);
        utilHB.setString("account", account);
        utilHB.setString("principal", principal);
        // Only rows still open, with fhasta equal to the default expiry date, are counted, so
        // closed links don't block reuse of the account.
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

        // A null or zero count means the account is free, giving false.
        Long count = (Long) utilHB.getObject();

        if (count != null && count.compareTo(new Long(0)) != 0) {
            return true;
        }
        return false;
    }


    /**
     * Implementación del método execute heredado de MaintenanceCommand
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tarjetavista = pDetail.findTableByName("TTARJETACUENTASVISTA"); //Registro de numero de cuenta
        Table tarjetaprincipal = pDetail.findTableByName("TTARJETAS"); //Registro de numero de tarjeta
        
       //obtener principal adicional de la tarjeta
        Iterator<Record> iteratorprincipal = tarjetaprincipal.getRecords().iterator();
        // Only the first TTARJETAS record is read; any others are ignored.
        Record recprincipal = null;

        if (iteratorprincipal.hasNext()) {
        	recprincipal = iteratorprincipal.next();
        }
        
        String principaladicional =(String) recprincipal.findFieldByName("PRINCIPALADICIONAL").getValue();
        Integer flag = 0;
        
        if (tarjetaprincipal != null && tarjetavista != null ) {
            if (principaladicional.compareTo("P") == 0 ) {
                for (Record rec : tarjetavista.getRecords()) {
                	// On transaction 3100, a record whose CCUENTA old and new values are equal
                	// sets flag to 1. Because flag is never reset, that record and every later one
                	// skip the check.
                	if (pDetail.getTransaction().compareTo("3100") ==0){
                		if (((String)rec.findFieldByName("CCUENTA").getOldValue()).compareTo((String) rec.findFieldByName("CCUENTA").getValue()) == 0)
                			flag = 1;
                	}
                	if (flag.intValue() != 1){
                		// Records with a null or empty PRINCIPAL are not checked.
                		if(rec.findFieldByName("PRINCIPAL").getValue()!=null&&((String)rec.findFieldByName("PRINCIPAL").getValue()).compareTo("")!=0){
                           	  String account = (String) rec.findFieldByName("CCUENTA").getValue();
                           	  String principal = (String) rec.findFieldByName("PRINCIPAL").getValue();
                           	  Boolean principalaccount = verifyPrincipalAccount(account, principal);
               	
                             if (principalaccount)
                              throw new TorravioException("DVI257","CUENTA SELECCIONADA COMO PRINCIPAL YA ESTA RELACIONADA A OTRA TARJETA DE DEBITO.");}  
                		 }                     
                }
           }
        }
        return pDetail;
    }
       
    @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
