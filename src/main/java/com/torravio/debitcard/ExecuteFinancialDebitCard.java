package com.torravio.debitcard;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.atm.ChannelTariffTypes;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;
import com.torravio.util.Debug;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;

/**
 * Impacto Cuenta DebitCardBD
 */
public class ExecuteFinancialDebitCard extends MaintenanceCommandNG {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Event codes chosen in executeFinancial. OWN and EXT are used for the RETIRO process, COWN
	 * and CEXT for any other process. The OWN variants apply when the origin network maps to MAZ.
	 */
	private static final String DEBITCARD_OWN = "DEBITCARD_OWN";
	private static final String DEBITCARD_EXT = "DEBITCARD_EXT";
	private static final String DEBITCARD_COWN = "DEBITCARD_COWN";
	private static final String DEBITCARD_CEXT = "DEBITCARD_CEXT";
	
	private static final String RETIRO = "RETIRO"; 

	@In
	private Detail pDetail;

	@Override
	public void executeNormal() throws Exception {
		// Posting happens only when an earlier step left CODIGODERETORNO at the OK code. Any other
		// code passes the detail through untouched.
		String codigoSalida = (String) this.pDetail.findFieldByName("CODIGODERETORNO").getValue();

		if (codigoSalida.compareTo(CodeErrorType.OK.getCode()) == 0) {
			String redorigen = (String) this.pDetail.findFieldByName("REDDEORIGEN").getValue();
			// Construir el FinancialRequest a partir de los datos del Detail
			FinancialRequest pFinancialRequest = this.pDetail.toFinancialRequest();
			String cuentafinanciero = (String) this.pDetail.findFieldByName("CUENTAFINANCIERO").getValue();
			AccountHelper accountHelper = new AccountHelper();
			Taccount tcuenta = accountHelper.getAccount(this.pDetail.getCompany(), cuentafinanciero);
			executeFinancial(pFinancialRequest, tcuenta, redorigen);
		}
	}
	@Override
	public void executeReverse() throws Exception {
		// A reversal reruns the normal path with REVERSO set to "1". verifyReverse then marks the
		// request as a reversal of MENSAJEREVERSO.
		this.pDetail.findFieldByNameCreate("REVERSO").setValue("1");
		executeNormal();
	}
	
    /**
     * 
     * @param redorigen deacuerdo al codigo de red de origen genera un codigo de canal
     *            para cobro de tarifas de transaccion financiera
     * @return canal de tarifa correspondiente a la red de origen
     * @throws Exception 
     */
    private ChannelTariffTypes obtainChannel(String redorigen) throws Exception {
        return ChannelTariffTypes.getChannelTariff(redorigen);
    }


	/**
	 * Metodo de Impacto Cuenta DebitCardBD
	 *
	 * @throws Exception
	 */
	public void executeFinancial(FinancialRequest pFinancialRequest, Taccount tcuenta,String redorigen) throws Exception {
		String codigoSalida = null;
		// mensaje starts as the OK code and only a caught exception replaces it. OK therefore
		// means the posting and the balance read both completed.
		String mensaje = CodeErrorType.OK.getCode();
		String evento = null;
		BigDecimal amount = this.pDetail.findFieldByName("VALORTRANSFERENCIA").getBigDecimalValue();
		ChannelTariffTypes channelType = obtainChannel(redorigen);
		String proceso = getParameter();
		// Only the RETIRO parameter counts as a withdrawal, and every other value takes the COWN
		// and CEXT path.
		if (proceso.compareTo(RETIRO) == 0) {
			evento = (channelType.compareTo(ChannelTariffTypes.MAZ) == 0) ? DEBITCARD_OWN : DEBITCARD_EXT;
		} else {
			evento = (channelType.compareTo(ChannelTariffTypes.MAZ) == 0) ? DEBITCARD_COWN : DEBITCARD_CEXT;
			// los demas procesos usan siempre el canal de la red "008"
			channelType=obtainChannel(ChannelTariffTypes.CMA.getCode());
		}
		// Buscar el registro del subsystemTransactionEvent con base al evento dado
		Tsubsystemtransactionevent tsubsystemtransactionevent = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(tcuenta.getCsubsistema(), evento, tcuenta.getPk().getCpersona_compania());

		// Completar los datos para el Financial Request
		pFinancialRequest.setChannel(channelType.getChannel());
		pFinancialRequest.setSubsystem(tsubsystemtransactionevent.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(tsubsystemtransactionevent.getCtransaccion());
		pFinancialRequest.setVersion(tsubsystemtransactionevent.getVersiontransaccion());
		pFinancialRequest.setIdentificationtype(null);
		pFinancialRequest.setIdentification(null);
		// Agregar los valores del item al Financial Request
		addItemRequest(pFinancialRequest, amount, tsubsystemtransactionevent.getRubro(), tcuenta);
		pFinancialRequest = verifyReverse(pFinancialRequest);
		pFinancialRequest.setCalculateprovision(true);
		// Exceptions from the posting or the balance read do not propagate. Their message is
		// mapped to a return code in CODIGODERETORNO instead.
		try {
			// Construir el FinancialTransaction
			new FinancialTransaction(pFinancialRequest);
			
			TransactionBalance.setBalanceData(new BalanceData());
			AccountBalances balance = new AccountBalances(tcuenta, ApplicationDates.DEFAULT_EXPIRY_DATE);
			this.pDetail.findFieldByNameCreate("SALDOTOTAL").setValue(balance.getAccountant());
			this.pDetail.findFieldByNameCreate("SALDODISPONIBLE").setValue(balance.getEffective());
		} catch (Exception e) {
			Debug.error("El mesaje es de error es: " + e.getMessage());
			// A null message becomes "", which getCodigoSalida maps to UNDEFINED.
			mensaje = (e.getMessage() == null) ? "" : e.getMessage();
		}

		this.pDetail.findFieldByNameCreate("NUMEROMENSAJE").setValue(pFinancialRequest.getMessageId());
		// For example, the message "DVI004: ..." gives code DVI004 and the return code NOBALANCE.
		codigoSalida = (mensaje.compareTo(CodeErrorType.OK.getCode()) == 0) ? mensaje : getCodigoSalida(mensaje);
		registerCode(codigoSalida);
	}

	private FinancialRequest verifyReverse(FinancialRequest pFinancialRequest) {
		String reverse = (String) this.pDetail.findFieldByNameCreate("REVERSO").getValue();
		if (reverse != null && reverse.compareTo("1") == 0) {
			String mensajeReverso = (String) this.pDetail.findFieldByName("MENSAJEREVERSO").getValue();
			pFinancialRequest.setReverse("1");
			pFinancialRequest.setMessageIdReverse(mensajeReverso);
		}
		return pFinancialRequest;
	}

	/**
	 * 
	 * @param codigoSalida
	 */
	public void registerCode(String codigoSalida) {
		this.pDetail.findFieldByNameCreate("CODIGODERETORNO").setValue(codigoSalida);
	}

	/**
	 * 
	 * @param code
	 *            Codigo de impacto
	 * @param codigoSalida
	 *            Codigo de salida actual
	 * @return Codigo de cuenta bloqueada si el impacto es DVI011, si no el
	 *         codigo de salida recibido
	 * @throws Exception
	 */
	private String verifyCodeBlockedAccount(String code, String codigoSalida) throws Exception {
		return (code.compareTo("DVI011") == 0) ? CodeErrorType.BLOCKEDACCOUNT.getCode() : codigoSalida;
	}

	/**
	 * 
	 * @param code
	 *            Codigo de impacto
	 * @param codigoSalida
	 *            Codigo de salida actual
	 * @return Codigo de cuenta bloqueada si el impacto es DVI216, si no el
	 *         codigo de salida recibido
	 * @throws Exception
	 */
	private String verifyCodeDebitBlockedAccount(String code, String codigoSalida) throws Exception {
		return (code.compareTo("DVI216") == 0) ? CodeErrorType.BLOCKEDACCOUNT.getCode() : codigoSalida;
	}

	/**
	 * 
	 * @param code
	 *            Codigo de impacto
	 * @param codigoSalida
	 *            Codigo de salida actual
	 * @return Codigo de cuenta cancelada si el impacto es DVI057, DVI022,
	 *         DVI122, DVI123, DVI003 o DVI001, si no el codigo de salida
	 *         recibido
	 * @throws Exception
	 */
	private String verifyCodeCancelAccount(String code, String codigoSalida) throws Exception {
		return (code.compareTo("DVI057") == 0 || code.compareTo("DVI022") == 0
				|| code.compareTo("DVI122") == 0 || code.compareTo("DVI123") == 0 || code.compareTo("DVI003") == 0
				|| code.compareTo("DVI001") == 0) ? CodeErrorType.CANCELACCOUNT.getCode() : codigoSalida;
	}

	/**
	 * 
	 * @param code
	 *            Codigo de impacto
	 * @param codigoSalida
	 *            Codigo de salida actual
	 * @return Codigo de saldo insuficiente si el impacto es DVI004, DVI197,
	 *         DVI209 o FIN043, si no el codigo de salida recibido
	 * @throws Exception
	 */
	private String verifyCodeNoBalance(String code, String codigoSalida) throws Exception {
		return (code.compareTo("DVI004") == 0 || code.compareTo("DVI197") == 0
				|| code.compareTo("DVI209") == 0 || code.compareTo("FIN043") == 0) ? CodeErrorType.NOBALANCE.getCode()
						: codigoSalida;
	}

	public String getCodigoSalida(String mensaje) throws Exception {
		// The code is the text before the first ':'. A message without ':' is used whole, so
		// "FIN043" maps to NOBALANCE.
		String code = mensaje.split(":")[0];

		// Each check returns its input unchanged when the code is not in its list. The lists do
		// not overlap, so at most one check applies, and unknown codes stay UNDEFINED.
		String salida = CodeErrorType.UNDEFINED.getCode();
		// Verificando el impacto de Bloqueo de Cuenta
		salida = verifyCodeBlockedAccount(code, salida);
		// Verificando el impacto de Bloqueo de Debito en Cuenta
		salida = verifyCodeDebitBlockedAccount(code, salida);
		// Verificando el impacto de Cuenta Cancelada
		salida = verifyCodeCancelAccount(code, salida);
		// Verificando el impacto de Saldo Insuficiente
		salida = verifyCodeNoBalance(code, salida);

		return salida;
	}

	/**
	 * 
	 * @param fr
	 * @param amount
	 * @param item
	 * @param pTaccount
	 * @throws Exception
	 */
	private void addItemRequest(FinancialRequest fr, BigDecimal amount, Integer item, Taccount pTaccount)
			throws Exception {
		// A single item posts the whole amount to the account's fixed subaccount in the account's
		// currency and carries the account status.
		ItemRequest itemdeb = new ItemRequest(item, pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, amount, pTaccount.getCmoneda());
		itemdeb.setAccountstatus(pTaccount.getCestatuscuenta());
		fr.addItem(itemdeb);
	}
}
