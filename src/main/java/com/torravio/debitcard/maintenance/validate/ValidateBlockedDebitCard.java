/*
 * Rejects a transaction when the card's plastic record is in either of two blocked statuses
 * (BLOCKEDDEBIT or BLOCKEDWARM). Any other status passes, and the detail is returned unchanged.
 */
package com.torravio.debitcard.maintenance.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateBlockedDebitCard extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		String cardId = detail.findFieldByNameCreate("CARD").getStringValue().trim();
		Tplasticcard tplasticcard = DebitCardHelper.getInstance().getPlasticCard(detail.getCompany(), cardId);
		// The plastic card is looked up by company and trimmed CARD; when both comparisons fail,
		// the detail passes through.
		if (tplasticcard.getCestatusplastico().compareTo(PlasticCardStatus.BLOCKEDDEBIT.getStatus()) == 0
				|| tplasticcard.getCestatusplastico().compareTo(PlasticCardStatus.BLOCKEDWARM.getStatus()) == 0)
			throw new TorravioException("DVI252", "LA TARJETA SE ENCUENTRA BLOQUEADA", new Object[] {});
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
