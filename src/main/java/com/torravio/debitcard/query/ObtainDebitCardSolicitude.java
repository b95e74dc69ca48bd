/*
 * Flags a solicitude as having a debit card. It resolves the solicitude number from the request
 * detail, then looks up that solicitude's open observation row marked DEBITCARD for the company.
 * When such a row exists, it sets a DEBITCARD field to 1.
 */
package com.torravio.debitcard.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tobservationsolicitude;
import com.torravio.processor.query.QueryCommand;

public class ObtainDebitCardSolicitude extends QueryCommand {

	private static final String HQL_DEBITCARD = "from Tobservationsolicitude o where o.pk.csolicitud = :csolicitud and o.pk.fhasta = :fhasta "
			+ "and o.pk.cpersona_compania = :cpersona_compania and o.pk.secuencia = :secuencia "
			+ "and o.observacionesoperativas = 'DEBITCARD'"; //$NON-NLS-1$

	@Override
	public Detail execute(final Detail pDetail) throws Exception {

		// The number must be resolved first because it is bound into the query.
		final Long solicitud = obtainSolicitude(pDetail);

		final UtilHB utilHB = new UtilHB(HQL_DEBITCARD);
		utilHB.setLong("csolicitud", solicitud); //$NON-NLS-1$
		// Only the open row matches: fhasta must equal the default expiry timestamp and the
		// sequence must be 1.
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); //$NON-NLS-1$
		utilHB.setInteger("cpersona_compania", pDetail.getCompany()); //$NON-NLS-1$
		utilHB.setInteger("secuencia", Constant.BD_ONE_INTEGER); //$NON-NLS-1$
		final Tobservationsolicitude observationsolicitude = (Tobservationsolicitude) utilHB.getObject();
		// When no row matches, DEBITCARD keeps whatever value it had; it is never set to 0 here.
		if (observationsolicitude != null)
			pDetail.findFieldByNameCreate("DEBITCARD").setValue(1);
		return pDetail;
	}

	private Long obtainSolicitude(final Detail detail) {
		// Lookup order is the CSOLICITUD field, then the TSOLICITUD table criterion, then the
		// field in that table's first record. For example, a null field and a criterion value of
		// 123 give 123, and the record is never read.
		Long solicitud = (Long) detail.findFieldByNameCreate("CSOLICITUD").getValue();
		if (solicitud == null) {
			final Table tsolicitude = detail.findTableByName("TSOLICITUD");
			solicitud = (Long) BeanManager.convertObject(tsolicitude.findCriterionByName("CSOLICITUD").getValue(),
					Long.class);
			if (solicitud == null) {
				final Record rsolicitude = tsolicitude.findRecordByNumber(0);
				solicitud = (Long) BeanManager.convertObject(rsolicitude.findFieldByNameCreate("CSOLICITUD").getValue(),
						Long.class);
			}
		}
		return solicitud;
	}

}
