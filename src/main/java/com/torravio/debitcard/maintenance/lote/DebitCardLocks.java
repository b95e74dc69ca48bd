/*
 * Blocks a debit card during batch maintenance: the normal path builds the card number from two
 * detail fields and passes it, with the detail's company and accounting date, to BlockDebitCard.
 * The reverse path returns the detail unchanged.
 */
package com.torravio.debitcard.maintenance.lote;

import com.torravio.debitcard.command.transaction.BlockDebitCard;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Clase para el bloqueo de tarjetas de debito
 *
 */
public class DebitCardLocks extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		// Both parts are trimmed before being joined, so "123456 " and " 7890" give "1234567890".
		String numero_tarjeta = detail.findFieldByNameCreate("Nov_Bin").getStringValue().trim()+detail.findFieldByNameCreate("Nov_CardJ").getStringValue().trim();
		
		BlockDebitCard blockDebitCard = new BlockDebitCard();
		blockDebitCard.process(detail.getCompany(), numero_tarjeta, detail.getAccountingDate());
		
		return detail;
	}
	

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
