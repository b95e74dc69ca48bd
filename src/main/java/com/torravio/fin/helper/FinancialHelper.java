package com.torravio.fin.helper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.tariff.CommandTariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Taccountingdate;
import com.torravio.hb.persistence.fin.Ttariff;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

/**
 * Reads the financial settings of the bank: subsystem events, accounting dates, frequencies,
 * currencies and tariffs, and computes a tariff's fee.
 */
public final class FinancialHelper {

	/**
	 * Each current row is the one whose fhasta is the default expiry timestamp. Rows with another
	 * fhasta are not read by these queries.
	 */
	private static final String HQL_EVENT = "from com.torravio.hb.persistence.trans.Tsubsystemtransactionevent t where t.pk.csubsistema = :subsystem "
			+ "and t.pk.cevento = :event and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta";

	private static final String HQL_ACCOUNTINGDATE = "from com.torravio.hb.persistence.fin.Taccountingdate t where t.pk.cpersona_compania = :company "
			+ "and t.pk.csucursal = :branch and t.pk.fhasta = :fhasta";

	/**
	 * This reads every row of the branch whatever its fhasta. The date is excluded because the
	 * comparison is strict, so the date itself never returns.
	 */
	private static final String HQL_PREVIOUS_ACCOUNTINGDATE = "select max(t.fcontable) from com.torravio.hb.persistence.fin.Taccountingdate t "
			+ "where t.pk.cpersona_compania = :company and t.pk.csucursal = :branch and t.fcontable < :date";

	private static final String HQL_TARIFFS = "from com.torravio.hb.persistence.fin.Ttariff t where t.pk.csubsistema = :subsystem "
			+ "and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version and t.pk.ccanal = :channel and t.pk.fhasta = :fhasta";

	/**
	 * The helper keeps no state, so one shared instance serves every caller.
	 */
	private static final FinancialHelper INSTANCE = new FinancialHelper();

	private FinancialHelper() {
	}

	public static FinancialHelper getInstance() {
		return INSTANCE;
	}

	/** The transaction and item that the event of the subsystem posts, or null. */
	public Tsubsystemtransactionevent getTsubsystemtransactionevent(String subsystem, String event, Integer company) {
		UtilHB utilHB = new UtilHB(HQL_EVENT);
		utilHB.setString("subsystem", subsystem);
		utilHB.setString("event", event);
		utilHB.setInteger("company", company);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tsubsystemtransactionevent) utilHB.getObject();
	}

	/** The current accounting date of the branch (0: of the company), or null. */
	public Taccountingdate getAccountingdate(Integer company, Integer branch) {
		UtilHB utilHB = new UtilHB(HQL_ACCOUNTINGDATE);
		utilHB.setInteger("company", company);
		utilHB.setInteger("branch", branch);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Taccountingdate) utilHB.getObject();
	}

	/** The branch's last accounting date before the date, or null. */
	public Date getPreviousAccountingdate(Integer company, Integer branch, Date date) {
		UtilHB utilHB = new UtilHB(HQL_PREVIOUS_ACCOUNTINGDATE);
		utilHB.setInteger("company", company);
		utilHB.setInteger("branch", branch);
		utilHB.setDate("date", date);
		return (Date) utilHB.getObject();
	}

	public Tfrecuencyid getTfrecuencyid(Integer frecuency) {
		return (Tfrecuencyid) Helper.getBean(Tfrecuencyid.class, frecuency);
	}

	public Tcurrencyid getTcurrencyid(String currency) {
		return (Tcurrencyid) Helper.getBean(Tcurrencyid.class, currency);
	}

	/** The current tariffs of the transaction on the channel. */
	public List<Ttariff> getTariffs(String subsystem, String transaction, String version, String channel) {
		// The list may be empty, in which case no fee is charged and no tariff item is added.
		UtilHB utilHB = new UtilHB(HQL_TARIFFS);
		utilHB.setString("subsystem", subsystem);
		utilHB.setString("transaction", transaction);
		utilHB.setString("version", version);
		utilHB.setString("channel", channel);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return utilHB.getList();
	}

	/**
	 * The fee of the tariff on the amount for the account: its CommandTariff class computes it, to the
	 * decimals of the account's currency; a tariff without a class charges its cobromaximo.
	 */
	public BigDecimal calculateTariff(Ttariff tariff, Taccount account, BigDecimal amount) throws Exception {
		// A tariff without a class charges cobromaximo whatever the amount or account.
		if (tariff.getComandotarifa() == null) {
			return tariff.getCobromaximo();
		}
		// The class is loaded by name on every call and needs a no-argument constructor.
		CommandTariff command = (CommandTariff) Class.forName(tariff.getComandotarifa()).getDeclaredConstructor().newInstance();
		// The decimals come from the account's currency, not the item's.
		return command.calculate(tariff, account, amount, getTcurrencyid(account.getCmoneda()).getNumerodecimales(), tariff.getPlazo());
	}
}
