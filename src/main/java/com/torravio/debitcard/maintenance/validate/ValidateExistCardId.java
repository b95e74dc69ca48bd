/*
 * Fails with DVI118 when no card id row exists for the trimmed CARD field and the detail's
 * company. Otherwise it returns the detail unchanged.
 */
package com.torravio.debitcard.maintenance.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateExistCardId extends MaintenanceCommand {
	
	 public Detail executeNormal(Detail detail) throws Exception {
		 String carId = detail.findFieldByNameCreate("CARD").getStringValue().trim();
		 // The card number is placed in the message's {0} slot when it is missing.
		 boolean existDebitCard = DebitCardHelper.getInstance().existCardId(carId,detail.getCompany());
		 if(!existDebitCard) {
			 throw new TorravioException("DVI118", "LA TARJETA NO EXISTE {0}", new Object[] {carId});
		 }
		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
