package com.torravio.stubs;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the card processor's FUNCIONESBANCO.IngresarDepositoCheque: a cheque deposited to
 * pay a card account. It records the deposit (CHEQUE, with its deposit slip); what the account owes
 * changes when the cheque clears. Parameters: 1 account, 2 date, 3, 4 card, 5 deposit slip, 6,
 * 7 and 8 the amount, 9.
 */
public class DepositoCheque implements CardProcessorConnection.Procedure {

	@Override
	public void call(Connection connection, Object[] parameters) throws SQLException {
		BigDecimal card = CardProcessorConnection.card(connection, parameters[1], parameters[4]);
		CardProcessorConnection.record(connection, parameters[1], card, parameters[2], "CHEQUE", parameters[5],
				CardProcessorConnection.number(parameters[7]));
	}
}
