/*
 * Charges the renewal of a debit card and moves its renewal dates forward, for accounts the batch
 * registered under RENEW_DEBIT_CARD. execute stores the batch request and account in fields and,
 * only for accounts in NORMAL operative condition, finds the registered card among the account's
 * plastics. charges posts one item on the account through a FinancialTransaction, using the event
 * configured for the process. renovationRegister then stamps the renewal date and count on the
 * card and pushes the service's next charge date ahead by the frequency's days. The private steps
 * read the fields, so execute must fill them first.
 */
package com.torravio.debitcard.batch.process;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.acco.view.Tservicecontrolaccount;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.service.Tcardservice;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.OperativeConditionsTypes;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Se encarga de realizar los cobros de renovacion de las tarjetas de debito
 */
public class RenewDebitCardCommand implements ProcessorAccountBatchCommand {

	/**
	 * Set by execute for the current account and read by charges and renovationRegister.
	 */
	private Taccount taccount;
	private BatchRequest br;

	public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> process)
			throws Exception {

		// The map is keyed by process code; no entry means the account was not registered for
		// renewal, so nothing is charged.
		BatchActionBean action = process.get(ProcessTypes.RENEW_DEBIT_CARD.getProcess());

		if (action == null) {
			return;
		}

		br = ((Detail) pGeneralRequest).getBatchrequest();

		taccount = TransactionHelper.getTransactionData()
				.getAccount(br.getCompany(), br.getAccount());

		// Any operative condition other than NORMAL skips the charge and the renewal update.
		if (taccount.getCcondicionoperativa().compareTo(
				OperativeConditionsTypes.NORMAL.getStatus()) == 0) {

			process_debitcards(pGeneralRequest,action);
		}

	}

	/**
	 * Encargado de procesar las tarjetas de debito
	 * 
	 * @param pGeneralRequest
	 * @param action
	 * @throws Exception
	 */
	private void process_debitcards(GeneralRequest pGeneralRequest,BatchActionBean action) throws Exception {

		String cardnumber = null;

		// A null list means the account has no plastics, and nothing is charged.
		List<Tplasticcard> lplastic = DebitCardHelper.getInstance().getPlasticCard(taccount);

		if (lplastic != null) {

			for (Tplasticcard plasticcard : lplastic) {

				// The card number stored on the process record when the account was registered.
				cardnumber=((Tprocessbatchaccount) action).getNumerotarjeta();

				// Only the registered card is charged, once, whatever number of plastics it has.
				if (cardnumber != null && cardnumber.compareTo(plasticcard.getPk().getNumerotarjeta() ) == 0) {
					charges(pGeneralRequest,ProcessTypes.RENEW_DEBIT_CARD.getProcess(), cardnumber);
					break;
				}
			}
		}
	}



	private void charges(GeneralRequest pGeneralRequest,String pEvent,String CardNumber) throws Exception {

		// The event found for this subsystem, process code and company supplies the posting's
		// transaction, version and rubro.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(br.getSubsystem(), pEvent,br.getCompany());

		FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest();

		// Clears the items from the detail's financial request so that only the charge item below
		// is posted.
		financialRequest.cleanItems();

		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		Integer sequencemovement = 0;

		// Continues the movement sequence of a transaction already open in this unit of work;
		// otherwise it starts at 0.
		if (TransactionHelper.getTransactionData().getFinancialTransaction() != null) {

			sequencemovement = TransactionHelper.getTransactionData()
					.getFinancialTransaction().getFinancialResponse()
					.getSequencemovement();
		}

		// The item carries a zero amount and the account currency as both currency and origin
		// currency.
		ItemRequest item = new ItemRequest(
				event.getRubro(),
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT,
				Constant.BD_ZERO, taccount.getCmoneda());

		item.setOrigincurrency(taccount.getCmoneda());

		financialRequest.addItem(item);
		financialRequest.setSequencemovement(sequencemovement);
		financialRequest.setDocument(CardNumber);
		
		// Provision calculation is off only for this posting. If the transaction throws, the flag
		// stays off and renovationRegister does not run.
		financialRequest.setCalculateprovision(false);
		
		new FinancialTransaction(financialRequest,
				TransactionHelper.getTransactionData(),
				TransactionBalance.getBalanceData());
		
		financialRequest.setCalculateprovision(true);
		
		renovationRegister(CardNumber);

	}

	/**
	 * Actualizar el registro de renovacion
	 * 
	 * @throws Exception
	 */
	private void renovationRegister(String pCardnumber) throws Exception {

		// With no card found, the card's renewal date and count are left alone, and the frequency
		// comes from the card service.
		Tcard card = DebitCardHelper.getInstance().getCard(pCardnumber,taccount.getPk().getCpersona_compania());

		if (card != null) {
			// The renewal date is the company's accounting date at offset 0.
			card.setFrenovacion(FinancialHelper
					.getInstance()
					.getAccountingdate(taccount.getPk().getCpersona_compania(), 0)
					.getFcontable());

			// A null count starts at 1; otherwise it grows by one for each renewal.
			if (card.getNumerorenovaciones() == null)// solo por control
				card.setNumerorenovaciones(1);
			else
				card.setNumerorenovaciones(card.getNumerorenovaciones() + 1);

			Helper.saveOrUpdate(card);
		}
		
		
		String isIndividual = "";
		try {
			isIndividual = ParameterHelper.getInstance().obtainParameterText("INDIVIDUALMTD",taccount.getPk().getCpersona_compania());
			// A value found for INDIVIDUALMTD gives "0"; a null value or a failed lookup gives
			// "1".
			isIndividual = isIndividual == null ? "1" : "0";
		} catch (Exception e) {
			isIndividual = "1";
		}
		

		/*
		 * SI SE MANEJA FRECUENCIA INDIVIDUAL, O NO HAY REGISTRO EN tcards, SE TOMA
		 * LA FRECUENCIA DEL SERVICIO DE TARJETA DE LA CUENTA, SINO LA DE tcards
		 */
		Integer frequency = card != null ? card.getCfrecuencia_renovacion() : null;
		// "0" or a missing card takes the frequency from the account's card service; otherwise the
		// card's own renewal frequency is kept.
		if (isIndividual.compareTo("0") == 0 || card == null) { //FRECUENCIA INDIVIDUAL
			Tcardservice tcs = DebitCardHelper.getInstance().obtainTcardservice(taccount);
			frequency = tcs.getCfrecuencia_renovacion();
		}

		
		Tservicecontrolaccount servicecontrolaccount = DebitCardHelper.getInstance().getTservicecontrolaccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta(), pCardnumber);

		if (servicecontrolaccount != null) {
			servicecontrolaccount.setFproximocobro(getRenovationDate(servicecontrolaccount.getFproximocobro(),frequency));

			Helper.saveOrUpdate(servicecontrolaccount);
		}
	}

	/**
	 * Adds the frequency's numerodias to the current next charge date. With a frequency of 30
	 * days, the next charge moves 30 days after the present one.
	 */
	private Date getRenovationDate(Date pDate,Integer pFrequency) throws Exception {

		Dates renovationDate = new Dates(pDate);

		Tfrecuencyid frecuencyid = FinancialHelper.getInstance().getTfrecuencyid(pFrequency);

		renovationDate.addField(Calendar.DATE, frecuencyid.getNumerodias());

		return renovationDate.getDate();
	}

}
