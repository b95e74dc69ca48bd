package com.torravio.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stands in for the card processor's CT_CONSULTASGENERALES.PROC_FORMATO_DATOS_TARJETA: the data of
 * a card. Parameter 1 is the card; out 2 the card, 3 the holder's name, 4 the card account, 5 what
 * it owes, 6 to 9 nothing. Refused for a card that the processor does not know.
 */
public class FormatoDatosTarjeta implements CardProcessorConnection.Procedure {

	@Override
	public void call(Connection connection, Object[] parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT NUMEROTARJETA, NOMBRE, CUENTA, SALDO FROM TCCUENTASTARJETA WHERE NUMEROTARJETA = ?")) {
			statement.setBigDecimal(1, CardProcessorConnection.number(parameters[1]));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("ORA-01403: TARJETA " + parameters[1] + " NO EXISTE");
				}
				parameters[2] = rs.getBigDecimal(1).toPlainString();
				parameters[3] = rs.getString(2);
				parameters[4] = rs.getBigDecimal(3);
				parameters[5] = rs.getBigDecimal(4);
			}
		}
	}
}
