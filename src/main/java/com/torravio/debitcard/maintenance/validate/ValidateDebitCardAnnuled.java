/*
 * Allows a transaction only when the card's plastic record is in NORMAL status. Every other status
 * raises TDD008, and the reverse path does nothing.
 */
package com.torravio.debitcard.maintenance.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateDebitCardAnnuled extends MaintenanceCommand {

	public Detail executeNormal(Detail detail) throws Exception {
		String cardId = detail.findFieldByNameCreate("CARD").getStringValue().trim();
		Tplasticcard tplasticcard = DebitCardHelper.getInstance().getPlasticCard(detail.getCompany(), cardId);
		// compareTo against NORMAL rejects any other status, including blocked, entered or
		// annulled ones.
		if (tplasticcard.getCestatusplastico().compareTo(PlasticCardStatus.NORMAL.getStatus()) != 0)
			throw new TorravioException("TDD008", "ESTATUS TARJETA NO PERMITIDO PARA TRANSACCION", new Object[] {});
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
