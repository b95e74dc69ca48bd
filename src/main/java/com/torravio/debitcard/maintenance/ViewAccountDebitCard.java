/*
 * Links an account and its client to a debit card taken from stock when a solicitude is processed.
 * executeNormal loads the solicitude to get the account and the client, picks one plastic card in
 * status ING for the company, and then writes an account-card row and a person-card row keyed by
 * that card number. The reverse path makes no changes.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.TpersoncardidKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.acco.view.TviewaccountcardKey;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ViewAccountDebitCard extends MaintenanceCommand {

	/**
	 * Filters on plastic sequence 1 and the open-ended fhasta, and rownum < 2 keeps at most one
	 * row, so any ING card may come back, not a particular one.
	 */
	private static final String HQL_CARDS = "from Tplasticcard o where o.pk.cpersona_compania = :cpersona_compania and o.pk.splastico = :splastico and o.pk.fhasta = :fhasta and o.cestatusplastico = 'ING' and rownum < 2";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Long csolicitud = pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue();
		// The key uses sequence 1 and the open-ended expiry timestamp, so only the current version
		// of the solicitude is read.
		TsolicitudeKey solicitudeKey = new TsolicitudeKey(csolicitud, Constant.BD_ONE_INTEGER,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
		Tsolicitude solicitude = (Tsolicitude) Helper.getBean(Tsolicitude.class, solicitudeKey);

		String ccuenta = solicitude.getCcuenta();

		UtilHB utilHB = new UtilHB(HQL_CARDS);
		utilHB.setInteger("cpersona_compania", pDetail.getCompany());
		utilHB.setInteger("splastico", Constant.BD_ONE_INTEGER);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tplasticcard plasticcard = (Tplasticcard) utilHB.getObject();
		// A null result means no card in status ING exists for this company, which stops the
		// command before any row is written.
		if (plasticcard == null) {
			throw new TorravioException("TDD009", "NO EXISTE TARJETA DISPONIBLE EN ESTATUS ING");
		}

		String numerotarjeta = plasticcard.getPk().getNumerotarjeta();

		// Both rows take the same card number, so the account link and the person link point to
		// one card.
		saveViewAccountCard(pDetail, ccuenta, numerotarjeta);
		savePersonCardId(pDetail, numerotarjeta, solicitude.getCpersona_cliente());

		return pDetail;
	}

	private void saveViewAccountCard(Detail pDetail, String ccuenta, String numerotarjeta) throws Exception {
		TviewaccountcardKey viewaccountcardKey = new TviewaccountcardKey();
		viewaccountcardKey.setCcuenta(ccuenta);
		viewaccountcardKey.setCpersona_compania(pDetail.getCompany());
		viewaccountcardKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		viewaccountcardKey.setNumerotarjeta(numerotarjeta);

		Tviewaccountcard viewaccountcard = new Tviewaccountcard();
		viewaccountcard.setPk(viewaccountcardKey);

		// Only credito is switched off; principal, queries, withdrawals, transfers, payments and
		// purchases are all enabled.
		viewaccountcard.setFdesde(ApplicationDates.getDBTimestamp());
		viewaccountcard.setPrincipal("1");
		viewaccountcard.setConsultas("1");
		viewaccountcard.setRetiros("1");
		viewaccountcard.setTransferencias("1");
		viewaccountcard.setPagos("1");
		viewaccountcard.setCredito("0");
		viewaccountcard.setCompras("1");

		Helper.saveOrUpdate(viewaccountcard);
	}
	
	/**
	 * The key alone makes up the record: client, company and card number, with no other field set.
	 */
	private void savePersonCardId(Detail pDetail, String numerotarjeta, Integer cpersona) throws Exception {
		TpersoncardidKey personcardidKey = new TpersoncardidKey();
		personcardidKey.setCpersona(cpersona);
		personcardidKey.setCpersona_compania(pDetail.getCompany());
		personcardidKey.setNumerotarjeta(numerotarjeta);
		
		Tpersoncardid personcardid = new Tpersoncardid();
		personcardid.setPk(personcardidKey);
		
		Helper.saveOrUpdate(personcardid);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing written by executeNormal is undone here.
		return pDetail;
	}

}
