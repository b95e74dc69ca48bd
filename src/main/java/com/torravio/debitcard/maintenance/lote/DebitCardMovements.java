/*
 * Posts debit card movements from a batch detail into accounting. executeNormal finds the card's
 * principal account, scales MONTO and COMISION down by 100, and passes them to processMoviment.
 * processMoviment posts a normal event when CERROR is null or OK; otherwise it runs a rule that
 * may post a declined-movement charge. Both paths build a FinancialRequest with a debit item on
 * the card's account and, when the item definition has a paired item, a credit item on the account
 * chosen by obtainCuentaCredito. After either path, the card's last ATM use date is set.
 */
package com.torravio.debitcard.maintenance.lote;

import com.torravio.bpm.query.RuleAnalizer;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.debitcard.fininter.CodeTransactionType;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.general.ParameterHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class DebitCardMovements extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects the card-account view row for a company and card number whose fhasta equals the
	 * default expiry timestamp and whose principal flag matches; getAccountFromCard binds all four
	 * parameters.
	 */
	private static final String HQL_CARD = "FROM Tviewaccountcard o " +
			" WHERE o.pk.cpersona_compania=:cpersona_compania" +
			" AND o.pk.numerotarjeta=:numerotarjeta " +
			" AND o.pk.fhasta =:fhasta " +
			" AND o.principal =:principal ";

	@Override
    public Detail executeNormal(Detail detail) throws Exception {
        String numerotarjeta = detail.findFieldByNameCreate("NTARJETA")
                .getStringValue().trim();
        // getAccountFromCard throws TDD002 instead of returning null, so an unknown card stops the
        // detail here.
        Tviewaccountcard viewaccountcard = getAccountFromCard(detail.getCompany(), numerotarjeta);
        if (viewaccountcard!=null){
        	// Amounts arrive scaled by 100, so 12345 becomes 123.45; dividing by 100 always gives
        	// a finite decimal, so divide cannot throw here.
        	BigDecimal amount =  detail.findFieldByNameCreate("MONTO").getBigDecimalValue().divide(new BigDecimal(100));
        	BigDecimal comision =  detail.findFieldByNameCreate("COMISION").getBigDecimalValue().divide(new BigDecimal(100));
        	// SECUENCIA becomes the request's accounting number in obtainFinancialRequest.
        	String referencia = detail.findFieldByNameCreate("SECUENCIA").getStringValue();
            processMoviment(detail, viewaccountcard, amount, comision, referencia, detail.getCompany());
        }
        return detail;
    }

	/**
	 * Metodo encargado de la transaccion
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param referencia
	 * @param company
	 * @throws Exception
	 */
	private void processMoviment(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount,
	         BigDecimal comision, String referencia, Integer company)
				throws Exception {
		
		// A null CERROR, or one equal to the OK code, takes the normal path; any other value goes
		// to rule evaluation.
		String codError = (String)detail.findFieldByNameCreate("CERROR").getValue();
		
		boolean normalProcess = isNormalProcess(codError);
		if (normalProcess)
			processNormalEvent(detail,  viewaccountcard,  amount,  comision,  referencia);		
		else
			evalErrorRul(detail,  viewaccountcard,  comision,  referencia);
			
		// Runs after both branches, so the last-use date is written even when the rule posts
		// nothing.
		Tplasticcard tplastic = DebitCardHelper.getInstance().getPlasticCard(company, viewaccountcard.getPk().getNumerotarjeta());
		tplastic.setFultimousoatm(ApplicationDates.getDBDate());
		Helper.update(tplastic);
		
	}


	/**
	 * Metodo encargado de evaluar las reglas para procesar transaccion
	 * @param detail
	 * @param viewaccountcard
	 * @param comision
	 * @param referencia
	 * @throws Exception
	 */
	private void evalErrorRul(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal comision, String referencia)
			throws Exception {
		// Copies CERROR into _CERROR before the rule runs. The rule id is the command parameter
		// converted to Integer, and _EVENTO and _DETALLE are read after it runs.
		detail.findFieldByNameCreate("_CERROR").setValue(detail.findFieldByNameCreate("CERROR").getValue());
		RuleAnalizer rule = new RuleAnalizer();                
		rule.evalRule((Integer) BeanManager.convertObject(getParameter(), Integer.class), detail);
		String sevent = (String)detail.findFieldByNameCreate("_EVENTO").getValue();
		// A null or empty _EVENTO means no posting for this error.
		if (sevent!=null && sevent.compareTo("")!=0){
			String detalle = (String)detail.findFieldByNameCreate("_DETALLE").getValue();
			// Overwrites TIPO_TRANSACCION so that obtainCodeTransactionType looks up the declined
			// mapping with the international flag false; the commission is passed as both amount
			// and commission, so only the commission decides whether a missing mapping is an
			// error.
			detail.findFieldByNameCreate("TIPO_TRANSACCION").setValue(GenericBBTypes.DECLINED.getCode());
			CodeTransactionType errorType = obtainCodeTransactionType(detail, false, comision ,comision);
			// A declined type with no mapping and zero commission gives no type, and nothing is
			// posted, as in debitTransaction.
			if (errorType!=null){
				Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.DEBITCARD.getCode(), errorType.getEvent(), detail.getCompany());
				// The posted amount is the commission, not the movement amount.
				FinancialRequest financialRequest = obtainFinancialRequest(detail,viewaccountcard, comision, event,errorType, referencia);
				//se quita del detalle de la transaccion la referencia y se pone el detalle de la regla
				financialRequest.setDescription(detalle);
				// The request is handed to a new FinancialTransaction, which is not kept.
				new FinancialTransaction(financialRequest);
			}
		}
	}


	/**
	 * Metodo encargado de procesar los eventos normales de las transacciones
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param referencia
	 * @throws Exception
	 */
	private void processNormalEvent(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount,
			BigDecimal comision , String referencia)
			throws Exception {
		// The terminal name only feeds the international check below.
		String nterminal = (String)detail.findFieldByName("NOMBRE_TERMINAL").getValue();
		boolean isInternational = isInternational(nterminal);
		// Amount and commission decide whether a missing mapping throws TDD003 or yields null.
		CodeTransactionType codeTransactionType = obtainCodeTransactionType(detail, isInternational ,amount , comision);
		// A null type yields a null event, and debitTransaction then posts nothing.
		Tsubsystemtransactionevent event = obtainEvent(detail.getCompany(), codeTransactionType);		
		// The commission is passed along, but only the amount goes into the request.
		debitTransaction(detail, viewaccountcard,amount, comision, event,
				codeTransactionType, referencia);
				
	}

	
	/**
	 * Retorna si es de una transaccion internacional
	 * @param nterminal
	 * @return
	 */
	private boolean isInternational(String nterminal) {
		boolean isInternacional = false;
		// Only a 30-character name can be international; any other length returns false.
		if (nterminal.length()==30){
			// Looks at the last two characters: "CO" or "co" turns into "9", then all ASCII
			// letters are removed, and an empty result means international. For example, "US"
			// gives "", which is true; "CO" gives "9", which is false; "U1" gives "1", which is
			// false; "Co" is not replaced, so it gives "", which is true.
			String cadena = ""+nterminal.charAt(28)+ nterminal.charAt(29);
			cadena = cadena.replaceAll("CO|co", "9");
			// Reemplaza las letras por vacio
			cadena = cadena.replaceAll("[A-Z]|[a-z]", "");
			isInternacional = cadena.compareTo("")==0;
		}
		return isInternacional;
	}


	/**
	 * Metodo para las transaccion normales
	 * @param codError
	 * @return
	 * @throws Exception
	 */
	private boolean isNormalProcess(String codError) throws Exception{
		// A null code counts as normal, like the OK code.
		return (codError==null || codError.compareTo(GenericBBTypes.OK.getCode())==0);
	}

	/**
	 * Obtencion de cuenta por medio de tarjeta
	 * @param cpersona_compania
	 * @param numerotarjeta
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" })
    public Tviewaccountcard getAccountFromCard(Integer cpersona_compania, String numerotarjeta) throws Exception {
        // Read-only lookup of the card's principal account row as of the default expiry timestamp;
        // the principal flag is bound as the string form of Constant.BD_ONE_INTEGER.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CARD);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("numerotarjeta", numerotarjeta);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("principal", Constant.BD_ONE_INTEGER.toString());
        utilHB.setReadonly(true);
        
        Tviewaccountcard taccountview = (Tviewaccountcard) utilHB.getObject();
        // No row raises TDD002 with the card number, so callers never receive null.
        if (taccountview == null) {
            throw new TorravioException("TDD002", "NO EXISTE TARJETA {0} ASOCIADA A UNA CUENTA",
                    new Object[] { numerotarjeta });
        }

        return taccountview;
    }
	
	
	/**
	 * Obtencion del tipo de transaccion
	 * @param detail
	 * @param isInternational
	 * @param amount
	 * @param comision
	 * @throws Exception
	 */
	private CodeTransactionType obtainCodeTransactionType(Detail detail , boolean isInternational, BigDecimal amount, BigDecimal comision)
			throws Exception {
		String transactionType = (String) detail.findFieldByName("TIPO_TRANSACCION").getValue();
		String red = (String) detail.findFieldByName("RED").getValue();	
		String terminal = (String) detail.findFieldByName("TIPO_TERMINAL").getValue();
		// The mapping is keyed by terminal type, transaction type, network and international flag.
		CodeTransactionType ctransactionType = CodeTransactionType.getCodeTransactionType(terminal,
				transactionType, red,isInternational);
		boolean generateFinancial  = generateFinancial(amount , comision);
		// Throws TDD003 when there is no mapping but something is to be posted, or when the
		// mapping's account is UNDEFINED. With no mapping and amount and commission both 0, it
		// returns null and nothing is posted.
		if ((ctransactionType==null && generateFinancial) || (ctransactionType!=null && ctransactionType.getCuenta().compareTo(GenericBBTypes.UNDEFINED.getCode())==0)){
			throw new TorravioException("TDD003", 
					"NO EXISTE EVENTO PARA TERMINAL {0} CON TIPO DE TRANSACCION {1} RED {2} CANAL INTERNACIONAL {3}",
					new Object[] { terminal,transactionType ,red,isInternational});
		}
		return ctransactionType;
	}
	/**
	 * Metodo para saber si se genera financiera
	 * @param amount
	 * @param comision
	 * @return
	 * @throws Exception
	 */
	private boolean generateFinancial(BigDecimal amount, BigDecimal comision)
			throws Exception {
		// Only strictly positive values count, so negative or zero amounts are treated as nothing
		// to post.
		return amount.compareTo(BigDecimal.ZERO) > 0 || comision.compareTo(BigDecimal.ZERO) > 0;
	}


	/**
	 * Obtencion de evento por el tipo de transaccion
	 * @param company
	 * @param ctransactionType
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("static-access")
	private Tsubsystemtransactionevent obtainEvent(Integer company, CodeTransactionType ctransactionType)
			throws Exception {
		//Si no existe evento retorna null
		if (ctransactionType==null)
			return null;
		return FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.DEBITCARD.getCode(),
				ctransactionType.getEvent(), company);
	}


	/**
	 * Obtencion de DTO de transeferencia a contable
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param event
	 * @param codeTransactionType
	 * @param referencia
	 * @return
	 * @throws Exception
	 */
	private FinancialRequest obtainFinancialRequest(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount,
			Tsubsystemtransactionevent event, CodeTransactionType codeTransactionType, String referencia)
			throws Exception {
		// Starts from the detail's request with its items cleared, then takes subsystem,
		// transaction and version from the event, uses the reference as accounting number and sets
		// mode "I".
		FinancialRequest financialRequest = detail.toFinancialRequest();
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		financialRequest.setAccountinNumber(referencia);
		financialRequest.setMode("I");
		Transaction transaction = 
		        new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		// The definition for the event's item decides, through its paired item, whether
		// addItemRequest adds a credit leg.
		Titemdefinition itemdefinition = transaction.getTitemdefinition(event.getRubro());
		String debitAccount = viewaccountcard.getPk().getCcuenta();
		String creditAccount = obtainCuentaCredito(debitAccount, codeTransactionType,detail.getCompany());
		AccountHelper acch = new AccountHelper();
		// Origin branch and office come from the credit account, which is the card account itself
		// unless the type maps to NOSTROTD.
		Taccount tcuentacre = acch.getAccount(detail.getCompany() , creditAccount);
		financialRequest.setOriginBranch(tcuentacre.getCsucursal());
		financialRequest.setOriginOffice(tcuentacre.getCoficina());
		addItemRequest(financialRequest, itemdefinition, event.getRubro(), debitAccount, creditAccount, amount);
		// Provision calculation is requested on every request built here.
		financialRequest.setCalculateprovision(true);
		return financialRequest;
	}	
	
	/**
	 * Metodo encargado de la transaccion contable
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param event
	 * @param codeTransactionType
	 * @param referencia
	 * @throws Exception
	 */
	public void debitTransaction(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount, BigDecimal comision,
			Tsubsystemtransactionevent event, CodeTransactionType codeTransactionType, String referencia)
			throws Exception {

        // No event means no mapping was found and zero amounts were allowed, so the movement is
        // skipped silently.
        if (event!=null){
        	FinancialRequest financialRequest = obtainFinancialRequest(detail,viewaccountcard,  amount,
        			event, codeTransactionType, referencia);
        	
        	new FinancialTransaction(financialRequest);
        }
	}

	
	
	/**
	 * Cuenta credito
	 * @param debitAccount
	 * @param codeTransactionType
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("static-access")
	private String obtainCuentaCredito(String debitAccount, CodeTransactionType codeTransactionType, Integer company )
			throws Exception {
		// For the NOSTROTD code, the credit account is the parameter text stored under that code
		// for the company; for any other code, it is the debit account, so both legs hit the card
		// account.
		String cuenta = codeTransactionType.getCuenta();
		if (cuenta.compareTo(GenericBBTypes.NOSTROTD.getCode())==0)
			cuenta = ParameterHelper.getInstance().obtainParameterText(GenericBBTypes.NOSTROTD.getCode(),company);
		else
			cuenta = debitAccount;
		return cuenta;
	}

	
	
    /**
     * Adds the debit item, plus a credit item on the paired item when the definition has one; both
     * use the debit account's currency. A null debit account adds nothing. Items are added even
     * when the amount is zero.
     */
    public void addItemRequest(FinancialRequest financialRequest, Titemdefinition itemdefinition, Integer item, 
            String debitAccount, String creditAccount, BigDecimal amount) throws Exception {
        Integer company = financialRequest.getCompany();
        if (debitAccount != null) {
        	Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(debitAccount,
                        company);
            ItemRequest itemdeb = new ItemRequest(item, company, debitAccount, Constant.BD_SUBACCOUNT,
                    amount, tdebitAccount.getCmoneda());
            itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());
            financialRequest.addItem(itemdeb);
            if (itemdefinition.getRubro_par() != null) {
                ItemRequest itemcre = new ItemRequest(itemdefinition.getRubro_par(), company, creditAccount,
                        Constant.BD_SUBACCOUNT, amount, tdebitAccount.getCmoneda());
                financialRequest.addItem(itemcre);
            }
        }
    }


	/**
	 * Reversal performs no posting and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	

}
