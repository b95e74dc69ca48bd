package com.torravio.debitcard.batch.process;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.commonbusiness.CommonHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Se encarga de anular el plastico vencido hace 30 dias o mas, cobrando y
 * generando un nuevo plastico cuando corresponde
 */
public class ExpirePlasticCommand implements ProcessorAccountBatchCommand {

	private Taccount taccount;
	private BatchRequest br;
	private Tplasticcard plastic;

	/**
	 * Runs only for accounts registered under EXPIRE_PLASTIC; the loaded account and request are
	 * kept in fields for the helper methods.
	 */
	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> process)
			throws Exception {

		BatchActionBean action = process.get(ProcessTypes.EXPIRE_PLASTIC.getProcess());

		if (action == null) {
			return;
		}

		br = ((Detail) pGeneralRequest).getBatchrequest();

		taccount = TransactionHelper.getTransactionData()
				.getAccount(br.getCompany(), br.getAccount());

		process_debitcards(pGeneralRequest, action);

	}

	/**
	 * Encargado de procesar las tarjetas de debito
	 * 
	 * @param pGeneralRequest
	 * @param action
	 * @throws Exception
	 */
	private void process_debitcards(GeneralRequest pGeneralRequest,
			BatchActionBean action) throws Exception {

		String cardnumber = null;

		List<Tplasticcard> lplastic = DebitCardHelper.getInstance()
				.getPlasticCard(taccount);

		if (lplastic != null) {

			for (Tplasticcard plasticcard : lplastic) {

				// The registered card number is the same on every pass; only the plastic whose
				// number matches it is processed, and a null number skips them all.
				cardnumber = ((Tprocessbatchaccount) action).getNumerotarjeta();

				if (cardnumber != null
						&& cardnumber.compareTo(plasticcard.getPk().getNumerotarjeta()) == 0) {

					// When no newer, still valid plastic exists, the fee is charged and a
					// replacement is made; getNextPlastic also sets the plastic field used by
					// process().
					if (!getNextPlastic(cardnumber))
						charges(pGeneralRequest,
								ProcessTypes.EXPIRE_PLASTIC.getProcess(),
								cardnumber);
					
					// With no plastic to check (none found, or none before the first sequence),
					// nothing is annulled.
					if (plastic != null)
						process();
				}
			}
		}
	}

	private void process() throws Exception {
		
		Dates 
			datefrom  = new Dates(plastic.getFexpiracion()),
			dateto=new Dates(br.getNextaccountingdate());
		
		// Days between the plastic's expiry and the next accounting date; for example an expiry of
		// day 1 and a next date of day 31 gives 30, which annuls the plastic.
		Integer expiredays=dateto.substract(datefrom);
	
		if( expiredays.intValue() >= 30 ){
			
			plastic.setCestatusplastico(PlasticCardStatus.ANNULED.getStatus());
			
			Helper.saveOrUpdate(plastic);
		}
		
	}

	private void charges(GeneralRequest pGeneralRequest, String pEvent,
			String pCardnumber) throws Exception {

		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(br.getSubsystem(), pEvent,
						br.getCompany());

		FinancialRequest financialRequest = ((Detail) pGeneralRequest)
				.toFinancialRequest();

		// The detail's financial request is reused, so old items are cleared before the fee item
		// is added.
		financialRequest.cleanItems();

		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		// Continues the movement sequence of any financial transaction already run for this
		// account in the same unit of work.
		Integer sequencemovement = 0;

		if (TransactionHelper.getTransactionData().getFinancialTransaction() != null) {

			sequencemovement = TransactionHelper.getTransactionData()
					.getFinancialTransaction().getFinancialResponse()
					.getSequencemovement();
		}

		// The amount is zero; the fee is expected to come from the event's rubro configuration.
		ItemRequest item = new ItemRequest(event.getRubro(), taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, Constant.BD_ZERO, taccount.getCmoneda());

		item.setOrigincurrency(taccount.getCmoneda());

		financialRequest.addItem(item);
		financialRequest.setSequencemovement(sequencemovement);
		// The card number serves as the document, tying the fee to the plastic.
		financialRequest.setDocument(pCardnumber);
		
		// Provision calculation is off only for this posting and is turned back on afterwards.
		financialRequest.setCalculateprovision(false);
		
		// A failed charge fails the account: what it did is undone, no new plastic is made and the
		// batch goes on with the next account.
		try {
			new FinancialTransaction(financialRequest,
					TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
			
			newPlastic(pCardnumber);
			
		} catch (Exception e) {
			// si el cobro falla no se genera el nuevo plastico
			throw e;
		}
		
		financialRequest.setCalculateprovision(true);

	}

	/**
	 * Asignar el numero del nuevo plastico
	 * 
	 * @throws Exception
	 */
	private void newPlastic(String pCardnumber) throws Exception {

		Tplasticcard plasticcard = DebitCardHelper.getInstance().getPlasticCard(
				taccount.getPk().getCpersona_compania(), pCardnumber);

		if (plasticcard != null) {
			
			// The replacement is a copy with the plastic sequence raised by one and a FABRICATED
			// status, and the old row is left as it was.
			Tplasticcard newplasticcard=(Tplasticcard) plasticcard.cloneMe();
			
			newplasticcard.getPk().setSplastico(
					plasticcard.getPk().getSplastico() + 1);
			
			newplasticcard.setCestatusplastico(PlasticCardStatus.FABRICATED.getStatus());
			
			/**
			 * FECHA VENCIMIENTO = FECHA CONTABLE + TIEMPO DE VIDA DEL PLASTICO EN DIAS
			 */
			newplasticcard.setFexpiracion(getExpirationDate());
			
			Helper.saveOrUpdate(newplasticcard);
		}
	}

	/**
	 * Obtiene de la tabla tplasticcard, la ultima tarjeta y
	 * devuelve true, en caso que la ultima tarjeta, no ha expirado o no existe.
	 * Los valores obtenidos se almacenan en este mismo objeto
	 * private Tplasticcard plastic;
	 * @param pCardnumber
	 * @return true si la ultima tarjeta no ha expirado o no existe
	 * @throws Exception
	 */
	private Boolean getNextPlastic(String pCardnumber) throws Exception {
		
		// True means the latest plastic expires on or after the next accounting date, so the
		// earlier sequence (splastico - 1) is the one checked for annulment; with no latest
		// plastic there is nothing to replace or check.
		Tplasticcard plasticcard = DebitCardHelper.getInstance().getPlasticCard(
				br.getCompany(), pCardnumber);

		if (plasticcard == null) {
			plastic = null;
			return true;
		}

		// If splastico is the first sequence, the lookup of the previous one may return null.
		if(plasticcard.getFexpiracion().compareTo(br.getNextaccountingdate()) >=0){
			plastic = DebitCardHelper.getInstance().getPlasticCard(br.getCompany(),
					pCardnumber, plasticcard.getPk().getSplastico() - 1);
			return true;
		}
		else{
			plastic = plasticcard;
			return false;
		}
		
	}
	
	private Date getExpirationDate() throws Exception {
		
		CommonHelper chelper = new CommonHelper();
		
		// PLASTICLIFETIME is a mandatory company parameter in days; it is missing in the error
		// below, and a value that is not a number fails in Integer.valueOf.
		String sParameter =(String) chelper.getSystemParameterCompany(taccount.getPk().getCpersona_compania(),"PLASTICLIFETIME");
		
		if (sParameter == null) {
			throw new TorravioException("666999","PARAMETRO OBLIGATORIO NO DEFINIDO: {0}",new Object[] { "PLASTICLIFETIME" });
		}

		Integer plasticlifetime = Integer.valueOf(sParameter);
		
		// For example, an accounting date of day 10 plus a lifetime of 365 gives an expiry 365
		// days later.
		Dates fecha = new Dates(br.getAccountingdate());

		fecha.addField(Calendar.DATE, plasticlifetime);
		
		return fecha.getDate();
	}
}
