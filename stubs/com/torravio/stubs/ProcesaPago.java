package com.torravio.stubs;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the card processor's TC_UTILCAJA.PROCESAPAGO: a payment to a card account. It
 * lowers what the account owes by the payment and records it (PAGO). Parameters: 1 entity,
 * 2 account, 3 card (null: the account's), 4 date, 5 currency, 6 payment, 7 sequence, 8 type.
 */
public class ProcesaPago implements CardProcessorConnection.Procedure {

	@Override
	public void call(Connection connection, Object[] parameters) throws SQLException {
		BigDecimal card = CardProcessorConnection.card(connection, parameters[2], parameters[3]);
		BigDecimal payment = CardProcessorConnection.number(parameters[6]);
		CardProcessorConnection.owe(connection, parameters[2], payment.negate());
		CardProcessorConnection.record(connection, parameters[2], card, parameters[4], "PAGO", null, payment);
	}
}
