package com.torravio.stubs;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the card processor's FUNCIONESBANCO.proc_procesa_avance_efectivo: a cash advance
 * charged to a card account. It raises what the account owes by the amount and records it
 * (AVANCE). Parameters: 1 entity, 2 account, 3 card, 4 transaction number, 5 channel, 6 transaction
 * type, 7 accounting type, 8 operation, 9 authorization, 10 and 11 dates, 12 currency, 13 and 14 the
 * amount (in the transaction's and the account's currency), 15, 16 currency, 17, 18.
 */
public class AvanceEfectivo implements CardProcessorConnection.Procedure {

	@Override
	public void call(Connection connection, Object[] parameters) throws SQLException {
		BigDecimal card = CardProcessorConnection.card(connection, parameters[2], parameters[3]);
		BigDecimal amount = CardProcessorConnection.number(parameters[14]);
		CardProcessorConnection.owe(connection, parameters[2], amount);
		CardProcessorConnection.record(connection, parameters[2], card, parameters[10], "AVANCE", null, amount);
	}
}
