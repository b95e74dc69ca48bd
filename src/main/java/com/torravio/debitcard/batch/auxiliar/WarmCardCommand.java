/*
 * Registers, for the general debit card batch, each account that holds a plastic in status BWR.
 * getAccounts runs the HQL for the request's company and keeps a scrollable cursor in rSet.
 * execute walks that cursor and, for each row, writes a WARMCARD_PROCESS record carrying the card
 * number and the batch's accounting date and transaction. The cursor is closed in finally even
 * when a save throws.
 */
package com.torravio.debitcard.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.batch.helper.ProcessAccountHelper;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;

import org.hibernate.ScrollableResults;

/**
 * Encargado de registrar a las cuentas que tienen una tarjeta en estado BWR
 * para ser procesado por el lote general de tarjetas de debito
 */
public class WarmCardCommand implements TemporalBatchCommand {
	
	private ScrollableResults rSet;
	
	/**
	 * Only account-card and plastic rows whose fhasta equals the default expiry date are matched.
	 * The selected columns fix the row layout read in execute: account, company, card number.
	 */
	private static final String HQL_PLASTIC_CARD="select a.pk.ccuenta, a.pk.cpersona_compania, a.pk.numerotarjeta " +
			" from com.torravio.hb.persistence.acco.view.Tviewaccountcard a, " +
			" com.torravio.hb.persistence.card.Tplasticcard b" +
			" where a.pk.numerotarjeta = b.pk.numerotarjeta" +
			" and a.pk.fhasta = :todate" +
			" and a.pk.cpersona_compania = :company"+
			" and b.pk.fhasta = :todate" +
			" and b.cestatusplastico = 'BWR'";

	public void execute(BatchRequest batchRequest) throws Exception {
		
		try{
						
			// Fills rSet. It must run before the loop, which reads the field.
			getAccounts(batchRequest);
			
			while(rSet.next()){
				
				Object[] row=rSet.get();
				
				// Indexes follow the select order, so row[1] is the company, row[0] the account
				// and row[2] the card number.
				ProcessAccountHelper pah=new ProcessAccountHelper((Integer)row[1], (String)row[0], (String)row[2]);
				
				// No amount is passed; the record only marks the account and card for the later
				// process.
				pah.saveTprocessviewaccount(batchRequest.getAccountingdate(),
		                   	ProcessTypes.WARMCARD_PROCESS.getProcess(),
		                   	null,
		                   	SubsystemTypes.DEBITCARD,
		                   	batchRequest.getTransactionSubsystem(),
		           			batchRequest.getTransactionCode(),
		           			batchRequest.getTransactionversion());
			}
		}finally{
			// rSet stays null if getAccounts threw before the scroll was opened.
			if(rSet!=null)
				rSet.close();
		}
	}
	
	private void getAccounts(BatchRequest pBatchRequest) throws Exception {
    	UtilHB utilHB = new UtilHB();
       	 
      	utilHB.setSentence(HQL_PLASTIC_CARD);
        utilHB.setInteger("company", pBatchRequest.getCompany());
        utilHB.setDate("datefrom", pBatchRequest.getPreviousaccountingdate());
        utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());

        rSet = utilHB.getScroll();
	}

}
