/*
 * Writes one line per debit card into the ACCOUNTSFILE output and logs how many cards failed.
 * process opens a session on Helper and queries account-card views joined to plastic cards for the
 * company, filtered by the plastic status codes that DebitCardHelper supplies. For each card,
 * getLineToPrint combines the account, product, currency decimals, balances and ATM/POS quotas
 * into a colon- and comma-separated line. A card that throws only increments numErr and processing
 * moves on. The finally closes the writer, saves the log with numErr and closes the session.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.hb.persistence.card.TquotadebitcardKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.prod.Tdebitcardcurrency;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

public class AccountsFile implements FilesBBAbstract
{
	/**
	 * Card and plastic rows must share the same fhasta; HQL_ESTATUS is appended to finish the
	 * where clause.
	 */
	private static final String HQL_CARDS = "select o from Tviewaccountcard o, Tplasticcard tp "
			+ "where o.pk.cpersona_compania= :cpersona_compania " + "and o.pk.fhasta = :fhasta "
			+ "and  tp.pk.fhasta= :fhasta " + "and tp.pk.numerotarjeta=o.pk.numerotarjeta ";

	/**
	 * MessageFormat inserts the obtainStatusBB text as-is into the IN list.
	 */
	private static final String HQL_ESTATUS = "and tp.cestatusplastico in ({0})";

	private static final String SERVICE = "4";

	/**
	 * Matches a comma or a period; used to strip separators from formatted amounts.
	 */
	private static final String REGEX = ",|\\.";

	/**
	 * Used both as the quota key channel and in the card-currency lookup.
	 */
	private static final String CHANNEL = "ATM";

	@Override
	public Detail process(Detail pDetail) throws Exception
	{

		Integer numErr = 0;
		PrintWriter salida = null;
		try
		{
			Helper.setSession(HbSession.getInstance().openSession());

			salida = DebitCardFile.createFile(GenericBBTypes.ACCOUNTSFILE.getCode(),
					pDetail);

			UtilHB utilHB = new UtilHB(HQL_CARDS
					+ MessageFormat.format(HQL_ESTATUS, DebitCardHelper.getInstance()
							.obtainStatusBB()));

			utilHB.setInteger("cpersona_compania", pDetail.getCompany());
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			List<Tviewaccountcard> cardList = utilHB.getList(false);

			// Counts every card seen, including ones whose line fails, so the last-card test can
			// compare against the list size.
			int record = Constant.BD_ZERO_INTEGER;

			for (Tviewaccountcard viewaccountcard : cardList)
			{
				try
				{
					record++;
					String outline = getLineToPrint(viewaccountcard, pDetail);

					// If the last card throws or yields null, nothing more is written, and the
					// file ends with the previous line's break.
					if (outline != null && record != cardList.size())
					{
						salida.println(outline);
					}
					else if (outline != null && record == cardList.size())
					{
						// the last line is written without the trailing line break
						salida.print(outline.replaceAll(GenericBBTypes.NEWLINE.getCode(), ""));
					}

				}
				catch (Exception e)
				{
					// A failing card is skipped; the count goes into the log.
					numErr++;
				}
			}
			// The finally closes the writer again; a second close on a PrintWriter has no effect.
			salida.close();
		}
		catch (Exception e)
		{
			// Failures outside the loop, such as creating the file or running the query, count as
			// one error and end processing.
			numErr++;
		}
		finally
		{
			if (salida != null)
			{
				salida.close();
			}
			// Runs on success and failure alike, so a log entry is always attempted.
			DebitCardHelper.getInstance().saveLog(pDetail.getSubsystem(),
					pDetail.getTransaction(), ApplicationDates.getDBDate(), pDetail.getVersion(),
					numErr, GenericBBTypes.ACCOUNTSFILE.getCode());
			Helper.closeSession();
		}

		return pDetail;
	}

	private String getLineToPrint(Tviewaccountcard viewaccountcard, Detail pDetail) throws Exception
	{
		TaccountKey accountKey = new TaccountKey(viewaccountcard.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, viewaccountcard.getPk()
						.getCpersona_compania());

		Taccount account = (Taccount) Helper.getBean(Taccount.class, accountKey);

		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
				account.getCmoneda());

		TviewproductKey viewproductKey = new TviewproductKey(account.getPk()
				.getCpersona_compania(), account.getCsubsistema(), account.getCgrupoproducto(),
				account.getCproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tviewproduct viewproduct = (Tviewproduct) Helper.getBean(Tviewproduct.class,
				viewproductKey);

		// New TransactionData and BalanceData are installed through the static setters for each
		// card, before AccountBalances is built from the account.
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();

		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);

		AccountBalances accountBalances = new AccountBalances(account, pDetail.getAccountingDate());

		TquotadebitcardKey quotadebitcardKey = new TquotadebitcardKey(viewaccountcard.getPk()
				.getCpersona_compania(), viewaccountcard.getPk().getNumerotarjeta(), CHANNEL,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tquotadebitcard quotadebitcard = (Tquotadebitcard) Helper.getBean(Tquotadebitcard.class,
				quotadebitcardKey);

		// ADD by default; only caducar equal to "1" switches the operation to DELETE.
		String operacion = GenericBBTypes.ADD.getCode();

		if (viewaccountcard.getCaducar() != null
				&& viewaccountcard.getCaducar().compareTo("1") == 0)
		{
			operacion = GenericBBTypes.DELETE.getCode();
		}

		// The first six digits of the card number; a number shorter than six characters throws,
		// which counts as a card error.
		String bin = viewaccountcard.getPk().getNumerotarjeta().substring(0, 6);

		String tipoCuenta = GenericBBTypes.SAVINGSACCOUNT.getCode();

		// Products with cheques "1" are reported as checking accounts; all others are reported as
		// savings.
		if (viewproduct.getCheques().compareTo("1") == 0)
		{
			tipoCuenta = GenericBBTypes.CHECKINGACCOUNT.getCode();
		}

		// The total is rounded half up to 2 decimals and then separators are stripped, e.g. 1234.5
		// becomes "123450".
		String saldoTotal = accountBalances.getAccountant().divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP)
				.toPlainString().replaceAll(REGEX, "");

		BigDecimal minValue = ViewHelper.getInstance().minimunBalance(account.getCgrupoproducto(),
				account.getCproducto(), account.getCmoneda(), account.getCtipobanca(),
				account.getCsubsistema(), account.getPk().getCpersona_compania());

		// A missing minimum balance is treated as zero.
		minValue = minValue == null ? BigDecimal.ZERO : minValue;

		// available balance minus the minimum balance, never below zero
		BigDecimal balance = accountBalances.getAvailable();

		balance = balance.subtract(minValue);

		// E.g. available 50.00 with minimum 80.00 gives -30, clamped to 0; available 100.50 with
		// minimum 20 gives 80.50.
		balance = balance.compareTo(BigDecimal.ZERO) > 0
				? balance : BigDecimal.ZERO;

		// Uses the currency's decimal count rather than the fixed 2 used for saldoTotal, e.g. 80.5
		// at 2 decimals gives "80.50" and then "8050".
		String saldoDisponible = balance
				.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP)
				.toPlainString().replaceAll(REGEX, "");

		// Supplies default quotas from the card-currency settings for the VIEW subsystem, service
		// "4" and the ATM channel.
		Tdebitcardcurrency tdebitcardcurrency = DebitCardHelper.getInstance()
				.getTdebitcardcurrency(account.getCmoneda(), SubsystemTypes.VIEW.getCode(),
						SERVICE, CHANNEL);

		String cupoRetiro = obtainCupoATM(quotadebitcard, tdebitcardcurrency, tcurrencyid);

		String cupoPOS = obtainCupoPOS(quotadebitcard, tdebitcardcurrency, tcurrencyid);

		String convenio = ParameterHelper.getInstance().obtainParameterText("NUMERO_ENTIDAD",
				pDetail.getCompany());

		String maxAtm = ParameterHelper.getInstance().obtainParameterText("MAXNUMATM",
				pDetail.getCompany());

		String maxPos = ParameterHelper.getInstance().obtainParameterText("MAXNUMPOS",
				pDetail.getCompany());

		// Fields are operation:bin, entity and account joined, then account type, currency, total,
		// available, ATM quota, max ATM, POS quota and max POS, ending in a carriage return.
		return MessageFormat.format("{0}:{1},{2}{3},{4},{5},{6},{7},{8},{9},{10},{11}\r",
				operacion, bin, convenio, viewaccountcard.getPk().getCcuenta(), tipoCuenta,
				GenericBBTypes.CURRENCY.getCode(), saldoTotal, saldoDisponible, cupoRetiro, maxAtm,
				cupoPOS, maxPos);
	}

	private String obtainCupoPOS(Tquotadebitcard quotadebitcard,
			Tdebitcardcurrency tdebitcardcurrency, Tcurrencyid tcurrencyid)
	{
		// The card's own purchase quota is used only when positive; null or zero falls back to the
		// currency default, e.g. 500 at 2 decimals gives "50000".
		BigDecimal cupoPOS = (quotadebitcard.getCupocompras() != null && quotadebitcard
				.getCupocompras().compareTo(BigDecimal.ZERO) > 0) ? quotadebitcard
				.getCupocompras() : tdebitcardcurrency.getCupocompras();

		return cupoPOS.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP)
				.toPlainString().replaceAll(REGEX, "");
	}

	private String obtainCupoATM(Tquotadebitcard quotadebitcard,
			Tdebitcardcurrency tdebitcardcurrency, Tcurrencyid tcurrencyid)
	{
		// Same rule for the withdrawal quota: a positive card value wins, otherwise the currency
		// default is used.
		BigDecimal cupoATM = (quotadebitcard.getCuporetiro() != null && quotadebitcard
				.getCuporetiro().compareTo(BigDecimal.ZERO) > 0) ? quotadebitcard.getCuporetiro()
				: tdebitcardcurrency.getCuporetiro();

		return cupoATM.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP)
				.toPlainString().replaceAll(REGEX, "");
	}
}
