/*
 * Extends the general account-registration helper so that the batch record also carries the debit
 * card number. The constructor fills the inherited company and account fields and keeps the card
 * number. saveTprocessviewaccount builds the record through the inherited builder, stamps the card
 * number on it, then saves it through the inherited overload.
 */
package com.torravio.debitcard.batch.helper;

import com.torravio.common.BatchActionBean;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Esta clase se encarga de registrar a las cuentas que deben ser procesadas, para un proceso específico de las tarjetas de debito
 */
public class ProcessAccountHelper extends com.torravio.batch.helper.ProcessAccountHelper {
	
	private String debitcardnumber;
	
	public ProcessAccountHelper(Integer pCompany,String pAccount, String pDebitcardNumber){
		company=pCompany;
		account=pAccount;	
		debitcardnumber=pDebitcardNumber;
	}
	
	  public void saveTprocessviewaccount(
	    		Date pAccountingdate,
	    		String pProcesscode,
	    		BigDecimal pAmmount,
	    		SubsystemTypes pSubsystem,
	    		String pSubsystemTransaction,
	    		String pTransaction,
	    		String pVersion) throws Exception {
		  
			// The cast below needs this builder to return a Tprocessbatchaccount; any other
			// BatchActionBean fails with ClassCastException.
			BatchActionBean tpbatch= getTprocessbatchaccount(
					pAccountingdate, pProcesscode, pAmmount, pSubsystem, pSubsystemTransaction, pTransaction, pVersion);
		   
	  		
	    	((Tprocessbatchaccount)tpbatch).setNumerotarjeta(debitcardnumber);
	   		
	    	// Saves only after the card number is set, so the stored record includes it.
	    	saveTprocessviewaccount(tpbatch);
	    }

}
