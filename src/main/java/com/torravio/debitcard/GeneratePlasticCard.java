/*
 * A batch step that moves every current plastic card of the request's company from APPROVED to
 * FABRICATED. Each card is stamped with the accounting date of the request's originating branch as
 * its issue date. getPlasticCard runs the company-and-status query that executeNormal iterates.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class GeneratePlasticCard extends MaintenanceCommand {

	// Tarjetas plasticas vigentes de una compania con un estatus dado.
	public static String HQL_TarjetaPlastico = "FROM com.torravio.hb.persistence.card.Tplasticcard tp "
			+ "WHERE tp.pk.cpersona_compania=:compania " + "AND "
			+ "tp.cestatusplastico=:statuscard AND tp.pk.fhasta=:v_timestamp  ";

	/**
	 * @param compania
	 * @param statuscard
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List getPlasticCard(Integer compania, String statuscard) throws Exception {
		final UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TarjetaPlastico);
		utilHB.setInteger("compania", compania);
		utilHB.setString("statuscard", statuscard);
		// The default expiry timestamp selects only the currently valid card rows.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		return utilHB.getList(false);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Integer pcompania = pDetail.getCompany();
		String status = PlasticCardStatus.APPROVED.getStatus();

		// The accounting date is read once, so every card in the run gets the same issue date.
		Dates vfecha = new Dates(FinancialHelper.getInstance()
				.getAccountingdate(pcompania, pDetail.getOriginbranch()).getFcontable());
		// The cast requires getPlasticCard to return an ArrayList, otherwise a ClassCastException
		// is thrown; an empty list changes nothing.
		List<Tplasticcard> tarjetaplastico = (ArrayList) getPlasticCard(pcompania, status);
		for (Tplasticcard card : tarjetaplastico) {
			card.setCestatusplastico(PlasticCardStatus.FABRICATED.getStatus());
			card.setFemision(vfecha.getDate());
			// Each card is saved on its own as it is changed.
			Helper.saveOrUpdate(card);
		}
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
