/*
 * Finds the card's counterpart account for an interbank transfer and records the debit and credit
 * accounts in the Detail. executeNormal reads CUENTA, PAN and TIPOCUENTA. For one account type it
 * asks getAccount for the card's account whose product has the cheque flag; for the other, the one
 * whose product has the passbook flag. The account found replaces CUENTA in the last FINANCIERO
 * record. It also becomes the credit account of a read-only TGIROSTRANSFERENCIASAUTORIZADO table,
 * with the request account as the debit. Reversal reruns the same flow.
 */
package com.torravio.debitcard.baninter;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class BanInterTransferences extends MaintenanceCommand
{

	/**
	 * Both flags hold "1" and are matched against the product columns libreta and cheques
	 * respectively.
	 */
	private static final String notebook = "1";
	private static final String check = "1";

	/**
	 * Links the card-account view to accounts and products on company, account and product keys,
	 * keeping current rows of all three; HQL_SAVINGS differs only by filtering on libreta instead
	 * of cheques.
	 */
	private static final String HQL_CHECKS = "SELECT tc.pk.ccuenta"
			+" FROM com.torravio.hb.persistence.acco.view.Tviewaccountcard tv,"
			+" com.torravio.hb.persistence.prod.view.Tviewproduct pv,"
			+" com.torravio.hb.persistence.acco.Taccount tc"
			+" WHERE tv.pk.cpersona_compania = pv.pk.cpersona_compania"
			+" AND tv.pk.cpersona_compania = tc.pk.cpersona_compania"
			+" AND tv.pk.ccuenta = tc.pk.ccuenta"
			+" AND pv.pk.csubsistema = tc.csubsistema"
			+" AND pv.pk.cgrupoproducto = tc.cgrupoproducto"
			+" AND pv.pk.cproducto = tc.cproducto"
			+" AND pv.cheques=:chequera"
			+" AND tv.pk.numerotarjeta=:tarjeta"
			+" AND tv.pk.cpersona_compania=:compania"
			+" AND tv.pk.fhasta = :v_timestamp"
			+" AND tc.pk.fhasta = :v_timestamp"
			+" AND pv.pk.fhasta = :v_timestamp";
	
	private static final String HQL_SAVINGS = "SELECT tc.pk.ccuenta "
			+"FROM com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, "
			+"com.torravio.hb.persistence.prod.view.Tviewproduct pv, "
			+"com.torravio.hb.persistence.acco.Taccount tc "
			+"WHERE tv.pk.cpersona_compania = pv.pk.cpersona_compania "
			+"AND tv.pk.cpersona_compania = tc.pk.cpersona_compania "
			+"AND tv.pk.ccuenta = tc.pk.ccuenta "
			+"AND pv.pk.csubsistema = tc.csubsistema "
			+"AND pv.pk.cgrupoproducto = tc.cgrupoproducto "
			+"AND pv.pk.cproducto = tc.cproducto AND pv.libreta=:libreta "
			+"AND tv.pk.numerotarjeta=:tarjeta "
			+"AND tv.pk.cpersona_compania=:compania "
			+"AND tv.pk.fhasta = :v_timestamp "
			+"AND tc.pk.fhasta = :v_timestamp "
			+"AND pv.pk.fhasta = :v_timestamp "; 
			
			
	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		
		
		String account = (String)pDetail.findFieldByName("CUENTA").getValue();
		Integer company = pDetail.getCompany();
		String pan = (String)pDetail.findFieldByName("PAN").getValue();
		
		String accountType = (String)pDetail.findFieldByName("TIPOCUENTA").getValue();
		String anotherAccount = ""; 
		
		int type = 0; //chequera
		
		// AHO or 05 selects type 2, which getAccount sends to HQL_CHECKS; the error text calls
		// this a current account. CTE or 04 selects type 1, sent to HQL_SAVINGS. A null result
		// means no such account is linked to the card.
		if (accountType.compareTo("AHO") == 0 || accountType.compareTo("05") == 0) {
			type = 2; 		// chequera
			anotherAccount = getAccount(pan, type, company);
			
			if (anotherAccount == null) {
				
				throw new TorravioException("DVI118", "NO EXISTE CUENTA CORRIENTE PARA LA TARJETA: {0}",
						new Object[] { pan });
			}
			
			
		} else if (accountType.compareTo("CTE") == 0 || accountType.compareTo("04") == 0) 
		{
		 type = 1; 		// libreta
		 anotherAccount = getAccount(pan,type,company);
		 
		 if (anotherAccount == null) {
				
				throw new TorravioException("DVI118", "NO EXISTE CUENTA DE AHORROS PARA LA TARJETA: {0}",
						new Object[] { pan });
			}
		}
		
		Table financiero = pDetail.findTableByName("FINANCIERO");
		
		if(financiero != null)
		{

			// The loop leaves r on the last record, so only that record's CUENTA is overwritten.
			Iterator<Record> iterator = financiero.getRecords().iterator();
			Record r = null;
			while(iterator.hasNext())
			{
				r = iterator.next();
			}
			
			Field newAccount = r.findFieldByName("CUENTA");
			
			newAccount.setValue(anotherAccount);
		
		}
		

		// The account found by the lookup is credited and the request account debited, e.g. CUENTA
		// A with a linked account B gives debit A, credit B.
		Table tblData = new Table("TGIROSTRANSFERENCIASAUTORIZADO", "TGIROSTRANSFERENCIASAUTORIZADO");
		tblData.setReadonly(true);
		Record record = new Record(0);
		Field creditAccount = new Field("CCUENTA_CREDITO", anotherAccount);
		Field debitAccount = new Field("CCUENTA_DEBITO", account);
		record.addField(creditAccount);
		record.addField(debitAccount);
		tblData.addRecord(record);
		pDetail.addTable(tblData);

		return pDetail;
	}

	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reversal runs executeNormal on a new instance, repeating the lookup, the CUENTA rewrite
		// and the added table.
		BanInterTransferences transferences = new BanInterTransferences();
		
		return transferences.executeNormal(pDetail);
		
	}
	
	
	private String getAccount(String pan,int type,Integer company) throws Exception
	{
		
		UtilHB utilHB = new UtilHB();
		
		// Only type 1 uses the passbook query; every other value, including 0 and 2, uses the
		// cheque query.
		if(type == 1)
		{
		 utilHB.setSentence(HQL_SAVINGS);
		 utilHB.setString("libreta", notebook);
		 utilHB.setString("tarjeta", pan);
		 utilHB.setInteger("compania", company);
		 utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		 return (String) utilHB.getObject();
		}
		else
		{
			utilHB.setSentence(HQL_CHECKS);
			utilHB.setString("chequera", check);
			utilHB.setString("tarjeta", pan);
			utilHB.setInteger("compania", company);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			
			return (String) utilHB.getObject();
		}
			
		
	}

}
