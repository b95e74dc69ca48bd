/*
 * Rebuilds the TTARJETACUENTASVISTA table with one row per account linked to any card of the
 * person in CPERSONA. The person's cards are read first, then each card's current account links,
 * and each linked account is loaded to take its currency; links whose account is not found are
 * skipped. Balance and payment columns are filled with zero, the next payment date with the
 * database date and the status with an empty string.
 */
package com.torravio.creditcard.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConsolidatedInformationClient extends QueryCommand {

	private static final String HQL_PERSON_CARDS = "from com.torravio.hb.persistence.acco.view.Tpersoncardid tpci where tpci.pk.cpersona=:cpersona and tpci.pk.cpersona_compania=:cia";
	private static final String HQL_CARD_ACCOUNTS = "from com.torravio.hb.persistence.acco.view.Tviewaccountcard tvac where tvac.pk.cpersona_compania=:cia and tvac.pk.numerotarjeta=:ntarjeta and tvac.pk.fhasta=:fhasta";

	public Detail execute(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TTARJETACUENTASVISTA");

		if (table == null) {
			return pDetail;
		}

		// Clearing happens before the person check, so a blank CPERSONA or a person without cards
		// returns an empty table, while a missing table is returned untouched.
		table.clearRecords();

		Field fCpersona = pDetail.findFieldByName("CPERSONA");

		if (fCpersona == null || StringUtils.isBlank(fCpersona.getStringValue())) {
			return pDetail;
		}

		Integer cpersona = fCpersona.getIntegerValue();

		UtilHB uHb = new UtilHB(HQL_PERSON_CARDS);
		uHb.setInteger("cpersona", cpersona);
		uHb.setInteger("cia", pDetail.getCompany());
		List<Tpersoncardid> tpciList = uHb.getList(false);

		if (tpciList == null || tpciList.isEmpty()) {
			return pDetail;
		}

		Integer recordNumber = 0;
		for (Tpersoncardid tpci : tpciList) {
			uHb = new UtilHB(HQL_CARD_ACCOUNTS);
			uHb.setInteger("cia", pDetail.getCompany());
			uHb.setString("ntarjeta", tpci.getPk().getNumerotarjeta());
			// Only current links, those whose fhasta is the default expiry, are listed; the same
			// timestamp keys the account lookup below.
			uHb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			List<Tviewaccountcard> tvacList = uHb.getList(false);

			for (Tviewaccountcard tvac : tvacList) {

				TaccountKey taKey = new TaccountKey(tvac.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
						tvac.getPk().getCpersona_compania());

				Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);

				if (ta == null) {
					continue;
				}

				// Numbering starts at 0 across all cards and advances only for rows actually
				// added, so with accounts A (not found) and B, B gets record 0.
				Record record = new Record(recordNumber++);

				record.addField(new Field("NUMEROTARJETA", tvac.getPk().getNumerotarjeta()));

				record.addField(new Field("CMONEDA", ta.getCmoneda()));

				record.addField(new Field("SALDOCORRIENTE", BigDecimal.ZERO));

				record.addField(new Field("SALDODIFERIDO", BigDecimal.ZERO));

				record.addField(new Field("SALDOTOTAL", BigDecimal.ZERO));

				record.addField(new Field("CONSUMOS", BigDecimal.ZERO));

				record.addField(new Field("PAGOS", BigDecimal.ZERO));

				record.addField(new Field("SALDOVENCIDO", BigDecimal.ZERO));

				record.addField(new Field("FPROXIMOPAGO",
						ApplicationDates.getDBDate()));

				record.addField(new Field("PAGOTOTAL", BigDecimal.ZERO));

				record.addField(new Field("MINIMOPAGAR", BigDecimal.ZERO));

				record.addField(new Field("ESTATUS", ""));

				table.addRecord(record);
			}
		}

		return pDetail;
	}
}
