package com.torravio.debitcard.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.acco.view.Tcardid;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.Tservicecontrolaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.hb.persistence.prod.Tdebitcardcurrency;
import com.torravio.hb.persistence.rep.Tlogreports;
import com.torravio.hb.persistence.service.Tcardservice;
import com.torravio.view.query.ObtainTariff;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DebitCardHelper {

	private static DebitCardHelper instance = null;

	/**
	 * Rows carrying the default expiry date in fhasta are the current version; every lookup here
	 * filters on it to skip historical rows.
	 */
	private static final String HQL_CARD = "FROM com.torravio.hb.persistence.acco.view.Tcard TT WHERE TT.pk.numerotarjeta= :cardnumber "
		+ "AND TT.pk.fhasta = :todate " + "AND TT.pk.cpersona_compania= :company";

	private static final String HQL_SERVICE_CONTROL = " from com.torravio.hb.persistence.acco.view.Tservicecontrolaccount where "
		+ " pk.cpersona_compania = :company and pk.ccuenta = :account and pk.numerotarjeta = :cardnumber";

	/**
	 * The subquery takes the highest plastic sequence for the card number across all companies and
	 * validity dates; if that row is not current for this company, the result is empty.
	 */
	private static final String HQL_LAST_PLASTIC = " FROM com.torravio.hb.persistence.card.Tplasticcard tp "
		+ " WHERE tp.pk.cpersona_compania=:company " + " AND tp.pk.numerotarjeta=:cardnumber "
		+ " AND tp.pk.fhasta=:v_timestamp " + " AND tp.pk.splastico = ( select max(pk.splastico) "
		+ " from com.torravio.hb.persistence.card.Tplasticcard where pk.numerotarjeta=:cardnumber)";

	private static final String HQL_PLASTIC_SEQUENCE = "FROM com.torravio.hb.persistence.card.Tplasticcard tp "
		+ "WHERE tp.pk.cpersona_compania=:company " + "AND tp.pk.numerotarjeta=:cardnumber "
		+ "AND tp.pk.fhasta=:v_timestamp " + " AND tp.pk.splastico = :sequence";

	/**
	 * Only plastics linked to the account through a card row with debitocargos = '1' are returned,
	 * with both sides restricted to current rows.
	 */
	private static final String HQL_PLASTIC_ACCOUNT = "select a FROM com.torravio.hb.persistence.card.Tplasticcard a, "
		+ "com.torravio.hb.persistence.acco.view.Tviewaccountcard b" + "\twhere " + "\ta.pk.numerotarjeta = b.pk.numerotarjeta"
		+ "\tand a.pk.fhasta = :todate" + "\tand b.pk.fhasta = :todate"
		+ "\tand b.pk.cpersona_compania = :company" + "\tand b.debitocargos = '1'"
		+ "\tand b.pk.ccuenta = :account";

	/**
	 * The service is fixed to '04' in the query, so the vservicio argument to
	 * getTdebitcardcurrency has no effect on the result.
	 */
	private static final String HQL_DEBITCARDCURRENCY = " from com.torravio.hb.persistence.prod.Tdebitcardcurrency tdc "
		+ "where tdc.pk.fhasta=:vtimestamp " + "and tdc.pk.cmoneda=:vcurrency "
		+ "and tdc.pk.csubsistema=:vsubsystem " + "and tdc.pk.cservicio='04' "
		+ "and tdc.pk.ccanal=:vchannel";

	private static final String HQL_DEBITCARDPERSON = "from com.torravio.hb.persistence.acco.view.Tpersoncardid tpc "
		+ "where tpc.pk.cpersona=:vcpersona " + "and tpc.pk.cpersona_compania=:vcompany "
		+ "and tpc.pk.numerotarjeta=:vnumerotarjeta";

	private static final String HQL_VIEWACCOUNTCARD = "from com.torravio.hb.persistence.acco.view.Tviewaccountcard tva "
		+ "where tva.pk.fhasta=:vfhasta " + "and tva.pk.cpersona_compania=:vcompany "
		+ "and tva.pk.ccuenta=:vccuenta " + "and tva.pk.numerotarjeta=:vnumerotarjeta";

	private static final String HQL_VIEWACCOUNTCARDS = "from com.torravio.hb.persistence.acco.view.Tviewaccountcard tva "
		+ "where tva.pk.fhasta=:vfhasta " + "and tva.pk.cpersona_compania=:vcompany "
		+ "and tva.pk.numerotarjeta=:vnumerotarjeta";

	/**
	 * Picks plastics in status REC whose card number has no current row in Tviewaccountcard and
	 * whose expiry is after today, oldest emission first, so stock is consumed in issue order.
	 */
	private static final String HQL_PLASTICCARDID = "from com.torravio.hb.persistence.card.Tplasticcard tp "
		+ "where tp.pk.fhasta=:vtimestamp " + "and tp.cestatusplastico in ('REC') "
		+ "and tp.pk.numerotarjeta not in "
		+ "(select tacv.pk.numerotarjeta from "
		+ "com.torravio.hb.persistence.acco.view.Tviewaccountcard tacv "
		+ "where tacv.pk.fhasta=:vtimestamp) "
		+ "and tp.fexpiracion >:vfexpiracion order by tp.femision asc";

	/**
	 * trunc on both sides compares only the calendar day, so any time of day in fproceso matches.
	 */
	private static final String HQL_TLOGREPORTES = "from com.torravio.hb.persistence.rep.Tlogreports tlr where "
		+ "tlr.pk.csubsistema=:vsubsistema " + "and tlr.pk.ctransaccion=:vctransaccion "
		+ "and trunc(tlr.pk.fproceso)=trunc(:vfproceso) " + "and tlr.nombrearchivo like :vnombrearchivo "
		+ "and tlr.pk.versiontransaccion=:vversiontransaccion";

	private static final String HQL_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotadebitcard dc "
		+ "WHERE dc.pk.fhasta=:vfhasta " + "AND dc.pk.numerotarjeta=:vcardid "
		+ "AND dc.pk.ccanal =:vcanal " + "AND dc.pk.cpersona_compania=:vcia";

	/**
	 * Channel defaults are fixed to banking type 1 and origin/destination 'N'; obtainQuota reads
	 * the USD row, as ValidateQuotaDebitCard does.
	 */
	private static final String HQL_QUOTA_CANAL = "FROM com.torravio.hb.persistence.prod.Tdebitcardcurrency dc "
		+ "WHERE dc.pk.fhasta=:vfhasta " + "AND dc.pk.ccanal=:vcanal "
		+ "AND dc.pk.cpersona_compania=:vcia "
		+ "AND dc.pk.csubsistema = :vcsubsistema "
		+ "AND dc.pk.cservicio = :vcservicio "
		+ "AND dc.pk.ctipobanca = 1 " + "AND dc.pk.cmoneda =:vcurrency "
		+ "AND dc.pk.origendestino = 'N'" ;

	private static final String HQL_TARJETAID = "FROM com.torravio.hb.persistence.acco.view.Tcardid dc "
		+ "WHERE dc.pk.numerotarjeta=:vcardId " + "AND dc.pk.cpersona_compania=:vcia";

	/**
	 * Daily control rows are keyed by card, account, channel and company with no fhasta filter.
	 */
	private static final String HQL_DAILY_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotacontrolcard dc "
		+ "WHERE dc.pk.numerotarjeta=:vpan " + "AND dc.pk.ccuenta=:account "
		+ "AND dc.pk.ccanal=:canal " + "AND dc.pk.cpersona_compania = :cia";

	private static final String HQL_VIEW_CARD = "FROM Tviewaccountcard o "
		+ " WHERE o.pk.cpersona_compania=:cpersona_compania" + " AND o.pk.numerotarjeta=:numerotarjeta "
		+ " AND o.pk.fhasta =:fhasta " + " AND o.principal =:principal ";
	
	/**
	 * Joins the product's service configuration to the card service; both sides must be current
	 * rows.
	 */
	private static final String HQL_OBTAINSERVICE                = "select tst from com.torravio.hb.persistence.prod.Tserviceproduct tps,com.torravio.hb.persistence.service.Tcardservice tst where tps.pk.cservicio=tst.pk.cservicio"
								 	+ " and tps.pk.fhasta=:vfhasta"
								 	+ " and tst.pk.fhasta=:vfhasta"
								   + " and tps.pk.cpersona_compania=:vcompany"
								   + " and tps.pk.csubsistema=:vsubsystem" + " and tps.pk.cgrupoproducto=:vgrupoproducto"
								   + " and tps.pk.cproducto=:vproducto ";


	/**
	 * Lazy singleton; creation and the null check happen under the class lock, so only one
	 * instance is ever built.
	 */
	public static DebitCardHelper getInstance() throws Exception {
		synchronized (DebitCardHelper.class) {
			if (DebitCardHelper.instance == null) {
				DebitCardHelper.instance = new DebitCardHelper();
			}
		}
		return DebitCardHelper.instance;
	}

	/**
	 * Obttain the card for check the timestamp.
	 * 
	 * @param card
	 *            CARDNUMBER
	 * @param company
	 *            COMPANY
	 * @return Card Card
	 * @throws Exception
	 *             Exception
	 */
	public Tcard getCard(String card, Integer company) throws Exception {
		// Read-only query; returns null when no current card row exists, which existCardId relies
		// on.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_CARD);
		utilHB.setTimestamp("todate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", company);
		utilHB.setString("cardnumber", card);
		utilHB.setReadonly(true);
		return (Tcard) utilHB.getObject();
	}

	/**
	 * Method that search the record in acco.tservicecontrolaccount.
	 * 
	 * @param pCompany
	 *            company for filter data
	 * @param pAccount
	 *            account number for filter data
	 * @param pCardnumber
	 *            card number for filter data
	 * @return <b>Object</b> returns a Tservicecontrolaccount object.
	 * @throws Exception
	 */
	public Tservicecontrolaccount getTservicecontrolaccount(Integer pCompany, String pAccount,
			String pCardnumber) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_SERVICE_CONTROL);
		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);
		utilHB.setString("cardnumber", pCardnumber);
		return (Tservicecontrolaccount) utilHB.getObject();
	}

	/**
	 * This method Obtain de plastic card recorder with the highest sequence.
	 * 
	 * @param pCompany
	 *            The company.
	 * @param pCardNumber
	 *            The card number
	 * @return Tplasticcard
	 * @throws Exception
	 *             error
	 */
	public Tplasticcard getPlasticCard(Integer pCompany, String pCardNumber) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_LAST_PLASTIC);
		utilHB.setInteger("company", pCompany);
		utilHB.setString("cardnumber", pCardNumber);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tplasticcard) utilHB.getObject();
	}

	/**
	 * This method Obtain de plastic card recorder for a sequence.
	 * 
	 * @param pCompany
	 *            The company.
	 * @param pCardNumber
	 *            The card number
	 * @param pSequence
	 *            The plastic sequence
	 * @return Tplasticcard
	 * @throws Exception
	 *             error
	 */
	public Tplasticcard getPlasticCard(Integer pCompany, String pCardNumber, Integer pSequence)
			throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_PLASTIC_SEQUENCE);
		utilHB.setInteger("company", pCompany);
		utilHB.setString("cardnumber", pCardNumber);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("sequence", pSequence);
		return (Tplasticcard) utilHB.getObject();
	}

	/**
	 * This method Obtain the card asociate to account.
	 * 
	 * @param pAccount
	 *            The account.
	 * @return Tplasticcard list
	 * @throws Exception
	 *             error
	 */
	public List<Tplasticcard> getPlasticCard(Taccount pAccount) throws Exception {
		// Returns the list from getList; it is not post-processed here.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_PLASTIC_ACCOUNT);
		utilHB.setDate("todate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
		utilHB.setString("account", pAccount.getPk().getCcuenta());
		return utilHB.getList(false);
	}

	/**
	 * This method Obtain the debit card currency record.
	 * 
	 * @param vcurrency
	 *            The currency.
	 * @param vsubsystem
	 *            subsistema
	 * @param vservicio
	 *            servicio
	 * @param vchannel
	 *            canal
	 * @return Tdebitcardcurrency
	 */
	public Tdebitcardcurrency getTdebitcardcurrency(String vcurrency, String vsubsystem,
			String vservicio, String vchannel) {
		// bajo el supuesto de que siempre va a venir el servicio 04
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_DEBITCARDCURRENCY);
		utilHB.setDate("vtimestamp", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setString("vcurrency", vcurrency);
		utilHB.setString("vsubsystem", vsubsystem);
		utilHB.setString("vservicio", vservicio);
		utilHB.setString("vchannel", vchannel);
		return (Tdebitcardcurrency) utilHB.getObject();
	}

	/**
	 * This method Obtain the recorder from tpersoncardid.
	 * 
	 * @param pCperson
	 *            Cpersona
	 * @param pCompany
	 *            Cpersona_compania
	 * @param pCardNumber
	 *            numerotarjeta
	 * @return Tpersoncardid
	 */
	public Tpersoncardid getTpersoncarid(Integer pCperson, Integer pCompany, String pCardNumber) {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_DEBITCARDPERSON);
		utilHB.setInteger("vcpersona", pCperson);
		utilHB.setInteger("vcompany", pCompany);
		utilHB.setString("vnumerotarjeta", pCardNumber);
		return (Tpersoncardid) utilHB.getObject();
	}

	/**
	 * This method Obtain the recorder from tviewaccountcard.
	 * 
	 * @param pCompany
	 *            Cpersona_compania
	 * @param pCaccount
	 *            ccuenta
	 * @param pCardNumber
	 *            numerotarjeta
	 * @return Tviewaccountcard
	 */
	public Tviewaccountcard getTviewaccountcard(Integer pCompany, String pCaccount, String pCardNumber) {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_VIEWACCOUNTCARD);
		utilHB.setDate("vfhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setInteger("vcompany", pCompany);
		utilHB.setString("vccuenta", pCaccount);
		utilHB.setString("vnumerotarjeta", pCardNumber);
		return (Tviewaccountcard) utilHB.getObject();
	}
	
	/**
	 * This method Obtain the recorders from tviewaccountcard.
	 * 
	 * @param pCompany
	 *            Cpersona_compania
	 * @param pCardNumber
	 *            numerotarjeta
	 * @return Tviewaccountcard list
	 */
	public List<Tviewaccountcard> getTviewaccountcards(Integer pCompany, String pCardNumber) {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_VIEWACCOUNTCARDS);
		utilHB.setDate("vfhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setInteger("vcompany", pCompany);
		utilHB.setString("vnumerotarjeta", pCardNumber);
		return utilHB.getList(false);
	}

	/**
	 * This method takes the next received, unassigned and unexpired plastic,
	 * marks it as solicited and returns its card number.
	 * 
	 * @return String
	 */
	public String obtainNextCardId() throws Exception {
		// The class lock covers both the pick and the status update, so two callers in this JVM
		// cannot hand out the same plastic; other processes are not covered by it.
		synchronized (DebitCardHelper.class) {
			UtilHB utilhb = new UtilHB();
			utilhb.setSentence(DebitCardHelper.HQL_PLASTICCARDID);
			utilhb.setRecordperpage(Constant.BD_ONE_INTEGER);
			utilhb.setPage(Constant.BD_ONE_INTEGER);
			utilhb.setReadonly(true);
			utilhb.setTimestamp("vtimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilhb.setDate("vfexpiracion", ApplicationDates.getDBDate());
			// Takes the first row of a one-row page; if no received, unassigned, unexpired plastic
			// exists, get(0) throws instead of returning null.
			Tplasticcard tplastico = (Tplasticcard) utilhb.getList(true).get(0);
			tplastico.setCestatusplastico(PlasticCardStatus.SOLICITED.getStatus());
			// The status change is written in its own session and committed here, independent of
			// any transaction the caller holds; the card number is returned only after the commit
			// succeeds.
			Session s = HbSession.getInstance().openSession();
			Transaction trx = null;
			try {
				trx = s.beginTransaction();
				s.saveOrUpdate(tplastico);
				trx.commit();
			} finally {
				s.close();
			}
			return tplastico.getPk().getNumerotarjeta();
		}
	}

	/**
	 * This method return de Tlogreports object.
	 * 
	 * @param csubsistema
	 *            subsistema
	 * @param ctransaccion
	 *            transaccion
	 * @param ftransaccion
	 *            fecha transaccion
	 * @param version
	 *            version
	 * @param nombrearchivo
	 *            nombre archivo
	 * @return Tlogreports object
	 */
	public Tlogreports obtainTlogReports(String csubsistema, String ctransaccion, Date ftransaccion,
			String version, String nombrearchivo) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(DebitCardHelper.HQL_TLOGREPORTES);
		utilhb.setString("vsubsistema", csubsistema);
		utilhb.setString("vctransaccion", ctransaccion);
		utilhb.setDate("vfproceso", ftransaccion);
		// The name is matched as a LIKE pattern that starts with "(TD)", contains nombrearchivo
		// and ends with "(16)", e.g. "ABC" gives "(TD)%ABC%(16)".
		utilhb.setString("vnombrearchivo", "(TD)%".concat(nombrearchivo).concat("%(16)"));
		utilhb.setString("vversiontransaccion", version);
		return (Tlogreports) utilhb.getObject();
	}

	/**
	 * This method save the log reports generate file.
	 * 
	 * @param csubsistema
	 *            subsistema
	 * @param ctransaccion
	 *            transaccion
	 * @param fprocess
	 *            fecha transaccion
	 * @param version
	 *            version
	 * @param numErr
	 *            numero ERROR
	 * @param nombrearchivo
	 *            nombre archivo
	 * @throws Exception
	 *             ERROR
	 */
	public void saveLog(String csubsistema, String ctransaccion, Date fprocess, String version,
			Integer numErr, String nombrearchivo) throws Exception {
		// The log row must already exist for this subsystem, transaction, day, version and file
		// name; saveLog only updates its status.
		Tlogreports tlr = obtainTlogReports(csubsistema, ctransaccion, fprocess, version, nombrearchivo);
		// Zero errors is stored as the GENERADE code; any other count is stored as its decimal
		// text, so the status column holds either a code or a number.
		if (numErr == 0) {
			tlr.setEstatus(GenericBBTypes.GENERADE.getCode());
		} else {
			tlr.setEstatus(String.valueOf(numErr));
		}
		Session s = HbSession.getInstance().openSession();
		Transaction trx = null;
		try {
			trx = s.beginTransaction();
			s.saveOrUpdate(tlr);
			trx.commit();
		} finally {
			s.close();
		}
	}

	/**
	 * This method return the status permit pos and stand in.
	 * 
	 * @return String
	 * @throws Exception
	 *             ERROR
	 */
	public String obtainStatusBB() throws Exception {
		// Each status is wrapped in single quotes ('' is a literal quote in MessageFormat), giving
		// a comma-separated list ready for an SQL IN clause.
		return MessageFormat.format("''{0}'',''{1}'',''{2}''",
				PlasticCardStatus.NORMAL.getStatus(), PlasticCardStatus.BLOCKEDDEBIT.getStatus(),
				PlasticCardStatus.BLOCKEDWARM.getStatus());
	}

	/**
	 * This method Process Obtain tariff.
	 * 
	 * @param detail
	 *            DETAIL
	 * @param account
	 *            ACCOUNT
	 * @param subsystem
	 *            SUBSYSTEM
	 * @param transaction
	 *            TRANSACTION
	 * @param cversion
	 *            CVERSION
	 * @param channel
	 *            CHANNEL
	 * @param amount
	 *            AMOUNT
	 * @return BigDecimal
	 * @throws Exception
	 *             ERROR
	 */
	public BigDecimal processObtainTariff(Detail detail, String account, String subsystem,
			String transaction, String cversion, String channel, BigDecimal amount) throws Exception {
		// Both the criteria and the record carry PARAMETRO1 and PARAMETRO17 empty; ObtainTariff
		// fills PARAMETRO1 of record 0, which is read back as the commission.
		Table tconParameters = new Table("TCONSULTAREPORTEPARAMETROS", "tcons0");
		tconParameters.addCriterion(new Criterion("PARAMETRO1", ""));
		tconParameters.addCriterion(new Criterion("PARAMETRO17", ""));
		tconParameters.addCriterion(new Criterion("PARAMETRO10", subsystem));
		tconParameters.addCriterion(new Criterion("PARAMETRO11", transaction));
		tconParameters.addCriterion(new Criterion("PARAMETRO12", cversion));
		tconParameters.addCriterion(new Criterion("PARAMETRO13", channel));
		tconParameters.addCriterion(new Criterion("PARAMETRO14", account));
		// PARAMETRO16 receives the amount as BigDecimal.toString(), which may use exponent
		// notation for very large or very small scales.
		tconParameters.addCriterion(new Criterion("PARAMETRO15", "1"));
		tconParameters.addCriterion(new Criterion("PARAMETRO16", amount.toString()));
		Record rComision = new Record();
		rComision.addField(new Field("PARAMETRO1", ""));
		rComision.addField(new Field("PARAMETRO17", ""));
		tconParameters.addRecord(rComision);
		detail.addTable(tconParameters);
		ObtainTariff tarifa = new ObtainTariff();
		tarifa.processCommand(detail);
		Table tblcri = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		// The table is looked up again by name after processCommand, since the command works on
		// the detail passed to it; a missing record 0 or field throws.
		return (BigDecimal) BeanManager.convertObject(tblcri
				.findRecordByNumber(0).findFieldByName("PARAMETRO1").getValue(), BigDecimal.class);
	}

	/**
	 * Return amount in the torravio format.
	 * 
	 * @param amount
	 *            AMOUNT
	 * @return String
	 */
	public String toStringAmount(BigDecimal amount) {
		// Rounds half-up to two decimals and drops the separator, giving an amount in hundredths:
		// 12.345 becomes "12.35" and then "1235".
		return amount.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP).toPlainString()
				.replaceAll(",|\\.", "");
	}

	/**
	 * toStringAmountStandIn.
	 * 
	 * @param amount
	 *            AMOUNT
	 * @return String
	 */
	public String toStringAmountStandIn(BigDecimal amount) {
		// Same two-decimal rounding but the separator stays a dot: 12.345 becomes "12.35".
		return amount.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP).toPlainString()
				.replaceAll(",|\\.", ".");
	}

	/**
	 * Return true if exist caardid.
	 * 
	 * @param carId ID CARD
	 * @param company COMPANY
	 * @return boolean
	 * @throws Exception ERROR
	 */
	public boolean existCardId(String carId, Integer company) throws Exception {
		// True only when a current Tcard row exists for this number and company.
		return !(getCard(carId, company)==null);
	}

	/**
	 * obtain quota.
	 * 
	 * @param cardId     ID CARD
	 * @param company    COMPANY
	 * @param canal      CANAL
	 * @return           BigDecimal
	 * @throws Exception ERROR
	 */
	public BigDecimal obtainQuota(String cardId, Integer company, String canal) throws Exception {
		BigDecimal cupoRetiro = BigDecimal.ZERO;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_QUOTA);
		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setString("vcardid", cardId);
		utilHB.setInteger("vcia", company);
		utilHB.setString("vcanal", canal);
		// The quota is read from the card's own Tquotadebitcard row; any exception here, including
		// the NullPointerException raised when no row exists, falls back to the channel default in
		// Tdebitcardcurrency.
		try {
			Tquotadebitcard tquota = (Tquotadebitcard) utilHB.getObject();
			cupoRetiro = tquota.getCuporetiro();
		} catch (Exception e) {
			// The fallback reuses the same UtilHB with a new sentence; the card's subsystem and
			// service from Tcardid select the currency row, so a missing Tcardid row makes this
			// branch throw.
			utilHB.setSentence(DebitCardHelper.HQL_TARJETAID);
			utilHB.setString("vcardId", cardId);
			utilHB.setInteger("vcia", company);
			Tcardid tcardId = (Tcardid) utilHB.getObject();
			utilHB.setSentence(DebitCardHelper.HQL_QUOTA_CANAL);
			utilHB.setString("vcanal", canal);
			utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setInteger("vcia", company);
			utilHB.setString("vcsubsistema", tcardId.getCsubsistema());
			utilHB.setInteger("vcservicio", tcardId.getCservicio());
			utilHB.setString("vcurrency", "USD");
			Tdebitcardcurrency tdc = (Tdebitcardcurrency) utilHB.getObject();
			cupoRetiro = tdc.getCuporetiro();
		}
		return cupoRetiro;
	}

	/**
	 * Obttain the daily quota value per debit.
	 * 
	 * @param cardId
	 *            CARD ID
	 * @param account
	 *            ACCOUNT
	 * @param company
	 *            COMPANY
	 * @param canal
	 *            CANAL
	 * @return Tquotacontrolcard
	 * @throws Exception
	 */
	public Tquotacontrolcard obtainDailyQuotaDebit(String cardId, String account, Integer company,
			String canal) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(DebitCardHelper.HQL_DAILY_QUOTA);
		utilHB.setString("vpan", cardId);
		utilHB.setString("account", account);
		utilHB.setInteger("cia", company);
		utilHB.setString("canal", canal);
		return (Tquotacontrolcard) utilHB.getObject();
	}    
   /**
    * Obtain the principal account view record associated to a card.
    * @param cpersona_compania company
    * @param numerotarjeta card number
    * @return Tviewaccountcard
    * @throws Exception if the card is not associated to an account
    */
    public Tviewaccountcard obtainAccountFromCard(Integer cpersona_compania,
                String numerotarjeta) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VIEW_CARD);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("numerotarjeta", numerotarjeta);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // principal is bound as the text "1", so only the card's principal account link is
        // returned.
        utilHB.setString("principal",Constant.BD_ONE_INTEGER.toString() );
        utilHB.setReadonly(true);
        Tviewaccountcard taccountview  = (Tviewaccountcard) utilHB.getObject();        
        // A card without a principal current account link is an error here rather than a null
        // result.
        if(taccountview==null){
        	throw new TorravioException("TDD002","NO EXISTE TARJETA {0} ASOCIADA A UNA CUENTA",new Object[]{numerotarjeta});
        }
        return taccountview;
    }      
       
    
	/**
	 * Obtain the card service configured for the product of the account.
	 * 
	 * @param pTaccount
	 *            ACCOUNT
	 * @return Tcardservice
	 * @throws Exception
	 *             ERROR
	 */
	public Tcardservice obtainTcardservice(Taccount pTaccount) throws Exception{
		UtilHB utilhb= new UtilHB();
		utilhb.setSentence(HQL_OBTAINSERVICE);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);		 
		utilhb.setInteger("vcompany", pTaccount.getPk().getCpersona_compania());
		utilhb.setString("vsubsystem", pTaccount.getCsubsistema());
		utilhb.setString("vgrupoproducto", pTaccount.getCgrupoproducto());
		utilhb.setString("vproducto", pTaccount.getCproducto());
		return (Tcardservice) utilhb.getObject();		
	}
}
