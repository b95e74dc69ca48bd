/*
 * Posts a debit card transaction for each plastic card in ING status whose principal account link
 * has caducar equal to "1". getdebitcardnum lists the current ING plastics, getaccountdebitcard
 * fetches the principal, current account link for a card number, and executeNormal builds one
 * financial request per qualifying card. Each request copies the incoming detail, uses transaction
 * 7005 of the debit card subsystem and carries a single item with rubro 1, the card's account, the
 * default subaccount and the local currency, with no amount.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tplasticcard;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class ApplyFinancialDebitCard extends MaintenanceCommand {

	
	
	/**
	 * The ING status is written into the query text itself, and only the plastics whose fhasta is
	 * the default expiry are returned.
	 */
	private final String HQL_STATUSCARD = "from com.torravio.hb.persistence.acco.view.Tplasticcard tp "
			+   "where tp.cestatusplastico ='ING'  and tp.pk.fhasta=:fhasta ";

	private final String HQL_NUMEROTARJETA = "from com.torravio.hb.persistence.acco.view.Tviewaccountcard tc "
		+ "where tc.pk.numerotarjeta=:numtar and tc.principal=:principal " +
			   "and tc.pk.fhasta=:fhasta";
	
	
	/**Obtiene el objeto TplasticCard con estado ING */
	public List<Tplasticcard> getdebitcardnum() throws Exception
	{
		UtilHB utilHB = new UtilHB();	
		utilHB.setSentence(HQL_STATUSCARD);
		utilHB.setString("status", PlasticCardStatus.ENTERED.getStatus());
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		List<Tplasticcard> lista = null;
		try {
			lista = utilHB.getList();

		} catch (Exception e) {
			throw e;
		}
		
		return lista;
		
	}
	
	/**Obtiene la cuenta asociada a un numro de tarjeta */
	public Object getaccountdebitcard(String numtar) throws Exception
	{
		
		UtilHB utilHB = new UtilHB();	
		utilHB.setSentence(HQL_NUMEROTARJETA);
		utilHB.setString("numtar", numtar);
		// principal is compared as text, so the numeric constant is passed in its string form.
		utilHB.setString("principal", Constant.BD_ONE.toString());
		utilHB.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
		utilHB.setReadonly(true);
		Object objeto = null;
		
		try {
			objeto = utilHB.getObject();

		} catch (Exception e) {
			throw e;
		}
		return objeto;
		
	}
	
	public Detail executeNormal(Detail pDetail) throws Exception {
		
			FinancialRequest freq = null;
			List<Tplasticcard> plasticos = this.getdebitcardnum();
		
			if(plasticos!=null)
			{
			for (Tplasticcard tplasticcard : plasticos) {
			
			/**Obtener el numero de la tarjeta en estado ING */
			String numtarjeta = tplasticcard.getPk().getNumerotarjeta();
		
			
			/**Obtener la cuenta asociada a la tarjeta */
			Tviewaccountcard cuenta = (Tviewaccountcard)this.getaccountdebitcard(numtarjeta);
			
			// Only cards with a principal account whose caducar equals "1" are posted.
			if(cuenta != null && cuenta.getCaducar() != null && cuenta.getCaducar().compareTo("1") == 0)
			{
				// A fresh request is built from the detail for each card, and its items are
				// cleared so only the item added below is carried.
				freq = pDetail.toFinancialRequest();
				freq.cleanItems();
				freq.setSubsystem(SubsystemTypes.DEBITCARD.getCode());
				freq.setTransaction("7005");
				freq.setNewaccountoffice(pDetail.getOriginoffice());
				freq.setNewaccountbranch(pDetail.getOriginbranch());
				
				// RUBRO
				Integer vRubro = (Integer) BeanManager.convertObject(Constant.BD_ONE, Integer.class);
				
				// COMPPANIA
				Integer vCompany = pDetail.getCompany();
				
				// CUENTA 
				String vAccount = cuenta.getPk().getCcuenta();
				
				// SUBCUENTA
				Integer vSubAccount = Constant.BD_SUBACCOUNT;
				
				// MONEDA
				String vMoneda = FinancialParameters.getInstance().getStringValue("localCurrency");
				
				//ITEM REQUEST
				ItemRequest item = new ItemRequest(vRubro, vCompany, vAccount, vSubAccount, null, vMoneda);
				
				freq.addItem(item);
				
				// Constructing FinancialTransaction is the only step taken with each request; the
				// object itself is not kept.
				new FinancialTransaction(freq);
				
				
			}	
				
			}

			}
			// The detail is returned as received; cards without a principal link, or whose caducar
			// is not "1", are passed over without any error.
			return pDetail;
	}

	/**
	 * Reversal does nothing and returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}
	

}
