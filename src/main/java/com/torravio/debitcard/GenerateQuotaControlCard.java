/*
 * When a card's new status is NORMAL, this command creates withdrawal-quota control rows for the
 * card and account bound from TARJETA and CUENTA. quotaByDebitCard first copies the card's own
 * quota for each channel. quotaByCurrency then adds the company's USD currency quotas for each
 * channel, creating a row only where Helper.getBean finds none for that key. executeReverse runs
 * the same forward logic, so a reversal can create missing rows but never removes any.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.hb.persistence.card.TquotacontrolcardKey;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.hb.persistence.prod.Tdebitcardcurrency;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings("rawtypes")
public class GenerateQuotaControlCard extends MaintenanceCommandNG {

	@Override
	public void executeNormal() throws Exception {
		// Alimenta variables
		String cestatus = (String) pDetail.findFieldByName("CNUEVO").getValue();
		/*
		 * El estatus la cuenta se quiere cambiar a ---------------------------------------------------------- 
		 * 
		 * NORMAL
		 */
		
		if (cestatus.compareTo(PlasticCardStatus.NORMAL.getStatus()) == 0) {
			// Card-specific rows are created first, so the currency pass creates rows only for
			// keys they do not already cover; any status other than NORMAL does nothing, and a
			// null CNUEVO throws.
			quotaByDebitCard();
			quotaByCurrency();
		}
	}

	@Override
	public void executeReverse() throws Exception {
		executeNormal();
	}

	/**
	 * Only USD quotas for one fixed combination of subsystem, service, banking type and
	 * origin/destination are read; company and expiry timestamp are bound per call.
	 */
	private static final String HQL_CURRENCY_QUOTA = "from com.torravio.hb.persistence.prod.Tdebitcardcurrency tdc "
			+ "WHERE tdc.pk.cpersona_compania = :compania "
			+ "AND tdc.pk.csubsistema = '04' "
			+ "AND tdc.pk.cservicio = 4 "
			+ "AND tdc.pk.ctipobanca = '1' "
			+ "AND tdc.pk.origendestino = 'N' "
			+ "AND tdc.pk.cmoneda = 'USD' "
			+ "AND tdc.pk.fhasta = :fhasta ";

	/**
	 * Card quotas are selected by card number and current expiry timestamp only.
	 */
	private static final String HQL_QUOTA_DEBIT_CARD = "from com.torravio.hb.persistence.card.Tquotadebitcard tdc "
			+ "WHERE tdc.pk.numerotarjeta =:numerotarjeta AND tdc.pk.fhasta =:fhasta ";

	/**
	 * El numero de la tarjeta
	 */
	@In(name = "TARJETA")
	private String tarjeta;

	/**
	 * El numero de la cuenta
	 */
	@In(name = "CUENTA")
	private String acount;

	@In
	private Detail pDetail;

	private static final long serialVersionUID = 1L;

	/**
	 * Obtiene el listado debitcard
	 * 
	 * @param numerotarjeta
	 * @return
	 */
	public List<Tquotadebitcard> getListQuotaDebitCard(String numerotarjeta) {
		final UtilHB utilhb = new UtilHB(HQL_QUOTA_DEBIT_CARD);
		utilhb.setString("numerotarjeta", numerotarjeta);
		utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		List<Tquotadebitcard> listQuota =null;
		// A query failure is thrown on, so the status change fails rather than lack its quota rows.
		try {
			listQuota = utilhb.getList();

		} catch (Exception e) {
			throw e;
		}
		return listQuota;
	}

	/**
	 * Crea los registros de control de cupo segun los cupos de la tarjeta
	 * 
	 * @throws Exception
	 */
	public void quotaByDebitCard() throws Exception {
		List<Tquotadebitcard> quotaDebitCard = getListQuotaDebitCard(tarjeta);
		// A null list skips the pass; an empty list creates nothing.
		if(quotaDebitCard!=null){
			for (Tquotadebitcard recordQuotaDebitCard : quotaDebitCard) {
				String channel = recordQuotaDebitCard.getPk().getCcanal();
				BigDecimal cuporetiro = recordQuotaDebitCard.getCuporetiro();
				// The key combines company, card, account, channel and "N", so a card quota and a
				// currency quota on the same channel share one key.
				TquotacontrolcardKey tquotakey = new TquotacontrolcardKey(pDetail.getCompany(), tarjeta, acount, channel, "N");
				Tquotacontrolcard tquotacontrolcard = (Tquotacontrolcard) Helper.getBean(Tquotacontrolcard.class,tquotakey);
				// An existing row is left untouched, so rerunning the status change neither
				// duplicates rows nor resets their balances.
				if (tquotacontrolcard == null) {
					tquotacontrolcard = new Tquotacontrolcard(tquotakey);
					// The opening balance equals the quota's withdrawal limit.
					tquotacontrolcard.setSaldocuporetiro(cuporetiro);
					Helper.save(tquotacontrolcard);
				}
			}
		}
	}

	/**
	 * Obtengo la cuota por moneda
	 * 
	 * @return
	 */
	public List<Tdebitcardcurrency> getListQuotaCurrency() {
		final UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_CURRENCY_QUOTA);
		utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setInteger("compania", pDetail.getCompany());
		List<Tdebitcardcurrency> listQuota=null;
		try {
			listQuota = utilhb.getList();

		} catch (Exception e) {
			// A query failure is thrown on here too, stopping the currency pass after the card
			// pass has already run.
			throw e;
		}
		
		return listQuota;
	}

	/**
	 * Se crea los registros en la entidad Tquotacontrolcard
	 * 
	 * @throws Exception
	 */
	public void quotaByCurrency() throws Exception {
		List<Tdebitcardcurrency> tlistdebitcard = getListQuotaCurrency();
		if(tlistdebitcard!=null){
			for (Tdebitcardcurrency quota : tlistdebitcard) {
				String channel = quota.getPk().getCcanal();
				BigDecimal cuporetiro = quota.getCuporetiro();
				TquotacontrolcardKey tquotakey = new TquotacontrolcardKey(pDetail.getCompany(), tarjeta, acount, channel, "N");
				Tquotacontrolcard tquotacontrolcard = (Tquotacontrolcard) Helper.getBean(Tquotacontrolcard.class,tquotakey);
				// As in quotaByDebitCard, only a missing key gets a new row, whose balance starts
				// at the currency quota's withdrawal limit.
				if (tquotacontrolcard == null) {
					tquotacontrolcard = new Tquotacontrolcard(tquotakey);
					tquotacontrolcard.setSaldocuporetiro(cuporetiro);
					Helper.save(tquotacontrolcard);
				}
			}
		}
	}
}
