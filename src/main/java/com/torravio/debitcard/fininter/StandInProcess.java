package com.torravio.debitcard.fininter;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;

public class StandInProcess extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	/**
	 * Prefix put in front of the reference when a reversal is posted, so the reversal has a
	 * document number distinct from the original purchase.
	 */
	private static final String REVERT = "R";
	/**
	 * Selects the card's principal account link whose fhasta equals the default expiry timestamp;
	 * getAccountFromCard binds all four parameters.
	 */
	private static final String HQL_CARD = "FROM Tviewaccountcard o  "
			+ "WHERE o.pk.cpersona_compania=:cpersona_compania "
			+ "AND o.pk.numerotarjeta=:numerotarjeta  "
			+ "AND o.pk.fhasta =:fhasta  "
			+ "AND o.principal =:principal ";
	/**
	 * Counts movements with a given accounting date, document number and account; existDocument
	 * uses the count to detect an earlier posting.
	 */
	private static final String HQL_MOVIMENT = "select count(*) from com.torravio.hb.persistence.fin.Tmovement tmv "
			+ "where tmv.fcontable=:vfcontable "
			+ "and tmv.numerocomprobante=:vdocumento "
			+ "and tmv.ccuenta=:vcuenta ";

	/**
	 * ISQUERY on the main request detail is reset to 0 here, and only processNormalEvent sets it
	 * to 1, for balance queries.
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String numerotarjeta = detail.findFieldByNameCreate("CARD")
				.getStringValue().trim();
		Tviewaccountcard viewaccountcard = this
				.getAccountFromCard(detail.getCompany(), numerotarjeta);

		if (viewaccountcard != null) {
			BigDecimal amount = detail.findFieldByNameCreate("AMMOUNT")
					.getBigDecimalValue();
			String referencia = detail.findFieldByNameCreate("SECUENCE")
					.getStringValue();
			String causal = detail.findFieldByNameCreate("CAUSAL")
					.getStringValue();
			String message = detail.findFieldByNameCreate("MESSAGE")
					.getStringValue();

			Detail mainDetail = RequestData.getDetail();
			mainDetail.findFieldByNameCreate("ISQUERY").
			setValue("0");

			String net = detail.findFieldByNameCreate("NET")
					.getStringValue();
			// True only for the international network when the raw amount text has a dot after its
			// first character: "125.50" gives true, while "125" or ".50" give false. The flag
			// picks the config key and decides whether cents stay in output amounts.
			boolean isdecimal = (net.compareTo(StandInBBTypes.INTERNATIONALCHANNEL
					.getCode()) == 0) &&
					(detail.findFieldByNameCreate("AMMOUNT")
					.getStringValue().indexOf(".") > 0);

			boolean isRevert = this.isRevert(message);

			if (isRevert) {
				detail.findFieldByNameCreate("ISREVERT").setValue("1");
			}
			// setBalance runs after syncMethod, so balances are read after any posting made and
			// flushed there.
			this.syncMethod(detail, viewaccountcard, amount, causal, net,
					referencia, message, isRevert, isdecimal);
			this.setBalance(detail, viewaccountcard, causal, isdecimal);

		}

		return detail;
	}

	private void syncMethod(Detail detail, Tviewaccountcard viewaccountcard,
			BigDecimal amount, String causal, String net, String referencia, String message,
			boolean isRevert, boolean isdecimal) throws Exception {
		// When verifyProcess refuses, nothing is posted, but AMMOUNT3 is still filled with the
		// commission.
		boolean isprocess = this.verifyProcess(detail.getAccountingDate(),
				viewaccountcard.getPk().getCcuenta(),
				referencia, isRevert);
		if (isprocess) {
			detail.findFieldByNameCreate("ISPROCESS").setValue("1");
			this.processMoviment(detail, viewaccountcard, amount,
					referencia, causal, net, detail.getCompany(), isdecimal, message);
			// Flushes the posting before the balances are read in setBalance.
			Helper.flushTransaction();
		} else {
			detail.findFieldByNameCreate("ISPROCESS").setValue("0");
			this.setComision(detail, viewaccountcard.getPk().getCcuenta(),
					causal, net, amount, isdecimal);
		}
	}

	/**
	 *
	 * @param detail
	 * @param ccuenta
	 * @param causal
	 * @param net
	 * @param amount
	 * @throws Exception
	 */
	private void setComision(Detail detail, String ccuenta,
			String causal, String net, BigDecimal amount, boolean isdecimal) throws Exception {
		// The event is looked up the same way a posting would do it, only to feed the tariff
		// lookup; eventAccount[0] is the event code.
		String[] eventAccount = obtainEventAccount(causal, net, isdecimal);
		String evento = eventAccount[0];
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(
						SubsystemTypes.DEBITCARD.getCode(), evento,
						detail.getCompany());
		this.obtainCommission(detail, ccuenta, event
				.getCsubsistema_transaccion(), event.getCtransaccion(), event
				.getVersiontransaccion(), detail.getChannel(), amount,
				causal, isdecimal);
	}

	/**
	 *
	 * @param fcontable
	 * @param ccuenta
	 * @param referencia
	 * @param isRevert
	 * @return
	 */
	private boolean verifyProcess(Date fcontable, String ccuenta,
			String referencia, boolean isRevert) {
		// A normal message posts only if no movement with this reference exists for the account on
		// the accounting date.
		boolean isNomalProcess = !isRevert
				&& !this.existDocument(fcontable, referencia, ccuenta);
		// A reversal posts only if the original exists and no "R"-prefixed one does. For reference
		// 123, the first reversal finds 123 and no R123, so it posts R123; a repeated reversal
		// then finds R123 and is skipped.
		boolean isRevertProcess = isRevert
				&& this.existDocument(fcontable, referencia, ccuenta)
				&& !this.existDocument(fcontable, REVERT.concat(referencia),
						ccuenta);
		return isNomalProcess || isRevertProcess;

	}

	/**
	 * Existe un movimiento o no con el numero documento revertir
	 *
	 * @param fcontable
	 * @param documento
	 * @return existe si o no
	 */
	private boolean existDocument(Date fcontable, String documento,
			String ccuenta) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_MOVIMENT);
		utilhb.setDate("vfcontable", fcontable);
		utilhb.setString("vdocumento", documento);
		utilhb.setString("vcuenta", ccuenta);
		// The count query returns one value, converted to Long before the comparison.
		Long num = (Long) BeanManager.convertObject(utilhb.getObject(), Long.class);
		return num > 0;
	}

	/**
	 * Obtener comision como detalle
	 *
	 * @param detail
	 * @param account
	 * @param subsystem
	 * @param transaction
	 * @param cversion
	 * @param channel
	 * @param amount
	 * @throws Exception
	 */
	private void obtainCommission(Detail detail, String account,
			String subsystem, String transaction, String cversion,
			String channel, BigDecimal amount, String causal,
			boolean isdecimal) throws Exception {
		// Builds a key such as "01.comision" for causal 01; the debitcard configuration must hold
		// a boolean under it.
		String comisionkey = causal.concat(".").
				concat("comision");
		Configuration conf = PropertiesHandler.getConfig("debitcard");
		boolean aplicacomision = conf.getBoolean(comisionkey);
		Detail mainDetail = RequestData.getDetail();
		BigDecimal comisionEnDetail = mainDetail.findFieldByNameCreate(
				"COMISIONATH").getBigDecimalValue();
		// A COMISIONATH value on the main request detail takes precedence over the tariff, even
		// when the config switch is off; only a null value falls back to the switch.
		boolean blncomisionenDetail = comisionEnDetail != null;
		BigDecimal commission = BigDecimal.ZERO;
		if (!blncomisionenDetail)
		{
			commission = aplicacomision ? DebitCardHelper.getInstance()
					.processObtainTariff(detail, account,subsystem,transaction,cversion,channel, amount)
					: BigDecimal.ZERO;
		} else {
			commission = comisionEnDetail;
		}

		String strcommission = DebitCardHelper.getInstance().
				toStringAmountStandIn(commission);
		// Without decimals, every dot followed by two digits is removed, so "3.25" becomes "3":
		// cents are dropped, not rounded.
		if (!isdecimal) {
			strcommission = strcommission.replaceAll("\\.[0-9][0-9]", "");
		}
		detail.findFieldByNameCreate("AMMOUNT3")
				.setValue(strcommission);
	}

	private boolean isCancelPos(String causal) throws Exception {
		return causal.compareTo(StandInBBTypes.ANNULATEDPOS20.getCode()) == 0;
	}

	private boolean isChangeDebitCredit(String causal, String message)
			throws Exception {
		boolean isRevert = this.isRevert(message);
		boolean isCancelPos = this.isCancelPos(causal);
		// The debit/credit sides flip for a reversal of an ordinary causal or for a POS
		// cancellation, but not for a reversal of a cancellation, where the two flips cancel out.
		return (!isCancelPos && isRevert) || (isCancelPos && !isRevert);
	}

	private boolean isRevert(String message) throws Exception {
		return message.compareTo(StandInBBTypes.REVERTCODE420.getCode()) == 0
				|| message.compareTo(StandInBBTypes.REVERTCODE421.getCode()) == 0;
	}

	private void setBalance(Detail detail, Tviewaccountcard viewaccountcard,
			String causal, boolean isDecimal) throws Exception {
		// The key uses the default expiry timestamp to load the account record the card view
		// points to.
		TaccountKey accountKey = new TaccountKey(viewaccountcard.getPk().
				getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				viewaccountcard.getPk().getCpersona_compania());
		Taccount account = (Taccount) Helper.getBean(Taccount.class,
				accountKey);
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		// Fresh TransactionData and BalanceData are installed on the helpers before
		// AccountBalances is built for the accounting date.
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		AccountBalances accountBalances = new AccountBalances(account, detail.
				getAccountingDate());
		BigDecimal saldoTotalB = accountBalances.getAccountant();
		// A negative accounting balance is reported as zero.
		saldoTotalB = saldoTotalB.compareTo(BigDecimal.ZERO) > 0 ? saldoTotalB
				: BigDecimal.ZERO;
		BigDecimal minValue = ViewHelper.getInstance().minimunBalance(
				account.getCgrupoproducto(), account.getCproducto(),
				account.getCmoneda(), account.getCtipobanca(),
				account.getCsubsistema(), account.getPk().getCpersona_compania());
		minValue = minValue == null ? BigDecimal.ZERO : minValue;
		BigDecimal balance = accountBalances.getAvailable();
		// The available balance is reduced by the product's minimum balance and floored at zero:
		// 150.00 available with a 20.00 minimum gives 130.00, while a 200.00 minimum gives 0.
		balance = balance.subtract(minValue);
		balance = balance.compareTo(BigDecimal.ZERO) > 0 ? balance
				: BigDecimal.ZERO;
		// Balance queries report zero for both balances.
		if (isQuery(causal)) {
			balance = BigDecimal.ZERO;
			saldoTotalB = BigDecimal.ZERO;
		}
		String strbalance = DebitCardHelper.getInstance().toStringAmountStandIn(balance);
		String strsaldoTotalB = DebitCardHelper.getInstance().toStringAmountStandIn(saldoTotalB);

		if (!isDecimal) {
			strbalance = strbalance.replaceAll("\\.[0-9][0-9]", "");
			strsaldoTotalB = strsaldoTotalB.replaceAll("\\.[0-9][0-9]", "");
		}
		// AMMOUNT2 carries the usable available balance, and AMMOUNT1 carries the accounting
		// balance.
		detail.findFieldByNameCreate("AMMOUNT2")
				.setValue(strbalance);
		detail.findFieldByNameCreate("AMMOUNT1")
				.setValue(strsaldoTotalB);
	}

	private void processMoviment(Detail detail,
			Tviewaccountcard viewaccountcard, BigDecimal amount,
			String referencia, String causal, String net, Integer company,
			boolean isdecimal, String message) throws Exception
	{
		this.processNormalEvent(detail, viewaccountcard, amount, referencia,
				causal, net, company, isdecimal, message);
	}

	/**
	 * Obtiene el evento de acuerdo a la causal y procesa la transaccion
	 *
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param referencia
	 * @param causal
	 * @param net
	 * @param company
	 * @throws Exception
	 */
	private void processNormalEvent(Detail detail,
			Tviewaccountcard viewaccountcard, BigDecimal amount,
			String referencia, String causal, String net, Integer company,
			boolean isdecimal, String message) throws Exception {
		String[] eventAccount = null;

		String causalOriginal = causal;
		// A balance query is mapped to causal "00" on the international network and "01"
		// otherwise. The event lookup and commission use this mapped causal, while causalOriginal
		// still tells processTransaction to skip posting.
		if (this.isQuery(causal)) {
			causal = net.compareTo(StandInBBTypes.INTERNATIONALCHANNEL.
					getCode()) == 0 ?
					"00"
					: "01";
			Detail mainDetail = RequestData.getDetail();
			mainDetail.findFieldByNameCreate("ISQUERY").setValue("1");
		}
		// The configuration lookup uses the mapped causal, so a query finds the same event as an
		// ordinary purchase on its network.
		eventAccount = this.obtainEventAccount(causal, net, isdecimal);
		this.processTransaction(detail, viewaccountcard, amount, eventAccount,
				referencia, company, causal, causalOriginal, isdecimal, message);
	}

	private boolean isQuery(String causal) throws Exception {
		return causal.compareTo(StandInBBTypes.CAUSALQUERY32.getCode()) == 0;
	}

	/**
	 * Obtiene la cuenta principal asociada a la tarjeta
	 *
	 * @param cpersona_compania
	 * @param numerotarjeta
	 * @return Cuenta
	 * @throws Exception
	 */
	public Tviewaccountcard getAccountFromCard(Integer cpersona_compania,
			String numerotarjeta) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CARD);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("numerotarjeta", numerotarjeta);
		utilHB.setTimestamp("fhasta",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("principal", Constant.BD_ONE_INTEGER.toString());
		utilHB.setReadonly(true);
		// The query is run read-only; no row raises TDD002 with the card number in the message.
		Tviewaccountcard taccountview = (Tviewaccountcard) utilHB.getObject();
		if (taccountview == null) {
			throw new TorravioException("TDD002",
					"NO EXISTE TARJETA {0} ASOCIADA A UNA CUENTA",
					new Object[] { numerotarjeta });
		}
		return taccountview;
	}

	/**
	 * Lee en los parametros contables del torravio, debitcard evento del standin
	 *
	 * @param causal
	 * @param net
	 * @return
	 * @throws Exception
	 */
	private String[] obtainEventAccount(String causal, String net,
			boolean isdecimal) throws Exception {
		// MessageFormat writes the boolean as "true" or "false", so causal 01, network N and no
		// decimals give the key "01.N.false".
		String codetransactionkey = MessageFormat.format(
				"{0}.{1}.{2}", causal, net,
				isdecimal);
		Configuration conf = PropertiesHandler.getConfig("debitcard");
		String eventAccount = conf.getString(codetransactionkey);
		// The configured value is either "event" or "event,nostro"; the parts are split on commas.
		return eventAccount.split(",");
	}

	private FinancialRequest obtainFinancialRequest(
			FinancialRequest financialRequest, Tviewaccountcard viewaccountcard,
			BigDecimal amount, Tsubsystemtransactionevent event,
			String referencia, Integer company, String cuentanostro)
			throws Exception {
		// The request is cleared first so it holds only the items added below.
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		financialRequest.setAccountinNumber(referencia);
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(),
				event.getCtransaccion(),
				event.getVersiontransaccion());
		Titemdefinition itemdefinition = transaction.
				getTitemdefinition(event.getRubro());
		String debitAccount = viewaccountcard.getPk().getCcuenta();
		// The card's account is always the debit side; the credit side depends on the nostro
		// setting.
		String creditAccount = this.obtainCuentaCredito(debitAccount, cuentanostro, company);
		AccountHelper acch = new AccountHelper();
		Taccount tcuentacre = acch.getAccount(company, creditAccount);
		// Origin branch and office come from the credit account, not from the card's account.
		financialRequest.setOriginBranch(tcuentacre.getCsucursal());
		financialRequest.setOriginOffice(tcuentacre.getCoficina());
		// Both items use the full amount; the event's rubro names the debit item.
		this.addItemRequest(financialRequest, itemdefinition, event.getRubro(),
				debitAccount,
				creditAccount,
				amount);
		// The request is returned with provision calculation switched on.
		financialRequest.setCalculateprovision(true);
		return financialRequest;
	}

	/**
	 *
	 * @param detail
	 * @param viewaccountcard
	 * @param amount
	 * @param eventAccount
	 * @param referencia
	 * @param company
	 * @param causal
	 * @throws Exception
	 */
	public void processTransaction(Detail detail,
			Tviewaccountcard viewaccountcard, BigDecimal amount,
			String[] eventAccount, String referencia, Integer company,
			String causal, String causalOriginal, boolean isdecimal, String message) throws Exception {
		if (eventAccount != null) {
			// A nostro code is used only when the config value has exactly two parts; otherwise it
			// is empty, and obtainCuentaCredito then credits the card's own account.
			String cuentanostro = eventAccount.length == 2 ? eventAccount[1] :
					"";
			String evento = eventAccount[0];

			Tsubsystemtransactionevent event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(
							SubsystemTypes.DEBITCARD.getCode(), evento,
							company);

			// Balance queries skip posting; the commission is still computed, using the mapped
			// causal.
			if (!this.isQuery(causalOriginal)) {
				this.processFinancial(detail.toFinancialRequest(), viewaccountcard, amount, referencia,
						company, event, cuentanostro, causalOriginal, message);
			}
			this.obtainCommission(detail, viewaccountcard.getPk().getCcuenta(),
					event.getCsubsistema_transaccion(),
					event.getCtransaccion(),
					event.getVersiontransaccion(),
					detail.getChannel(),
					amount,
					causal,
					isdecimal);
		}
	}

	private void processFinancial(
			FinancialRequest financialRequest, Tviewaccountcard viewaccountcard,
			BigDecimal amount, String referencia, Integer company,
			Tsubsystemtransactionevent event, String cuentanostro,
			String causal, String message) throws Exception {
		financialRequest = this.obtainFinancialRequest(financialRequest,
				viewaccountcard,
				amount, event,
				referencia,
				company,
				cuentanostro);
		// The debit/credit flag is decided from the original causal and message.
		boolean changeDebitCredit = isChangeDebitCredit(causal, message);
		financialRequest.setChangedebitbycredit(changeDebitCredit);
		// Reversal postings carry the "R" prefix so verifyProcess can find them and refuse a second
		// reversal of the same reference.
		if (isRevert(message)) {
			financialRequest.setAccountinNumber(REVERT.concat(referencia));
		}
		// The "R" prefix is applied after obtainFinancialRequest set the plain reference, so it
		// overrides it. The request is then handed to a new FinancialTransaction, and the instance
		// is not kept.
		new FinancialTransaction(financialRequest);
	}

	private String obtainCuentaCredito(String debitAccount,
			String nostroparameter, Integer company) throws Exception {
		// Only the NOSTROTD code is resolved through a company parameter; any other value,
		// including an empty one, makes the debit account the credit account too.
		if (nostroparameter.compareTo(GenericBBTypes.NOSTROTD.getCode()) == 0) {
			nostroparameter = ParameterHelper.getInstance().obtainParameterText(
					GenericBBTypes.NOSTROTD.getCode(),
					company);
		} else {
			nostroparameter = debitAccount;
		}
		return nostroparameter;
	}

	/**
	 * Aniade al rubro
	 *
	 * @param itemdefinition
	 * @param item
	 * @param debitAccount
	 * @param creditAccount
	 * @param amount
	 * @throws Exception
	 */
	public void addItemRequest(FinancialRequest financialRequest,
			Titemdefinition itemdefinition, Integer item,
			String debitAccount, String creditAccount, BigDecimal amount)
			throws Exception {
		// The company comes from the request, and the debit account's currency is used for both
		// items.
		Integer company=financialRequest.getCompany();
		// A null debit account adds no items at all.
		if (debitAccount != null) {
			Taccount tdebitAccount=GeneralHelper.getInstance().getTaccount(debitAccount, company);
			ItemRequest itemdeb = new ItemRequest(item, company, debitAccount,
					Constant.BD_SUBACCOUNT, amount,tdebitAccount.getCmoneda());
			itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());
			financialRequest.addItem(itemdeb);
			// The counterpart item is added only when the item definition has a paired rubro; it
			// credits the given account with the same amount.
			if (itemdefinition.getRubro_par() != null) {
				ItemRequest itemcre = new ItemRequest(itemdefinition
						.getRubro_par(), company, creditAccount,
						Constant.BD_SUBACCOUNT,
						amount,tdebitAccount.getCmoneda());
				financialRequest.addItem(itemcre);
			}
		}
	}

	/**
	 * Reversal through this path makes no change and returns the detail as received.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
