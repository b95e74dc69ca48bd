package com.torravio.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the card processor's database, whose stored procedures the credit-card commands
 * call as Oracle blocks ("begin PACKAGE.PROCEDURE(?,...); end;"), which H2 cannot run. Named by
 * the setting cardprocessor.procedures (database.properties), it hands on the program's
 * connection: prepareCall of the block of one of the four procedures below gives a statement that
 * keeps its parameters and, on execute, runs that procedure's stand-in on the same connection (in
 * the request's transaction), on the stand-in's own tables (schema.sql): the card accounts
 * TCCUENTASTARJETA and their movements TCMOVIMIENTOSTARJETA. Everything else goes to the connection.
 */
public final class CardProcessorConnection {

	/** A stand-in procedure: parameters[i] is the i-th parameter (from 1); it sets the out ones. */
	public interface Procedure {
		void call(Connection connection, Object[] parameters) throws SQLException;
	}

	private static final Pattern BLOCK = Pattern.compile("\\s*begin\\s+([\\w.]+)\\s*\\(([?,\\s]*)\\)\\s*;\\s*end\\s*;\\s*",
			Pattern.CASE_INSENSITIVE);

	private static final Map<String, Procedure> PROCEDURES = new HashMap<String, Procedure>();

	static {
		PROCEDURES.put("TC_UTILCAJA.PROCESAPAGO", new ProcesaPago());
		PROCEDURES.put("FUNCIONESBANCO.PROC_PROCESA_AVANCE_EFECTIVO", new AvanceEfectivo());
		PROCEDURES.put("FUNCIONESBANCO.INGRESARDEPOSITOCHEQUE", new DepositoCheque());
		PROCEDURES.put("CT_CONSULTASGENERALES.PROC_FORMATO_DATOS_TARJETA", new FormatoDatosTarjeta());
	}

	private CardProcessorConnection() {
	}

	public static Connection wrap(Connection connection) {
		return (Connection) Proxy.newProxyInstance(CardProcessorConnection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if ("prepareCall".equals(method.getName()) && args != null && args.length == 1) {
						Matcher block = BLOCK.matcher((String) args[0]);
						if (block.matches() && PROCEDURES.containsKey(block.group(1).toUpperCase())) {
							int count = block.group(2).replaceAll("[^?]", "").length();
							return call(connection, PROCEDURES.get(block.group(1).toUpperCase()), new Object[count + 1]);
						}
					}
					return invoke(method, connection, args);
				});
	}

	/** The statement of a procedure call: set and registered parameters, execute, the out values. */
	private static CallableStatement call(Connection connection, Procedure procedure, Object[] parameters) {
		return (CallableStatement) Proxy.newProxyInstance(CardProcessorConnection.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, (proxy, method, args) -> {
					String name = method.getName();
					boolean indexed = args != null && args.length > 0 && args[0] instanceof Integer;
					if ("execute".equals(name) && args == null) {
						procedure.call(connection, parameters);
						return false;
					} else if ("registerOutParameter".equals(name) && indexed) {
						// Ignored here, so the registered type converts nothing a get returns; in
						// JDBC it sets the out value's type.
						return null;
					} else if ("setNull".equals(name) && indexed) {
						// An index past the block's ? count throws ArrayIndexOutOfBoundsException
						// here, not the SQLException JDBC gives for a bad index.
						parameters[(Integer) args[0]] = null;
						return null;
					} else if (name.startsWith("set") && indexed && args.length == 2) {
						parameters[(Integer) args[0]] = args[1];
						return null;
					} else if (name.startsWith("get") && indexed && args.length == 1) {
						Object value = parameters[(Integer) args[0]];
						if (method.getReturnType() == String.class) {
							return value == null ? null : value.toString();
						} else if (method.getReturnType() == BigDecimal.class) {
							return number(value);
						} else if (method.getReturnType() == Object.class) {
							return value;
						}
					} else if ("close".equals(name)) {
						// Closing does nothing here; JDBC refuses later calls on a closed
						// statement with SQLException.
						return null;
					}
					throw new SQLFeatureNotSupportedException(name + " of a call of the card processor's stand-in");
				});
	}

	private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The value as a number (the commands give numbers as strings, BigDecimal or float). */
	static BigDecimal number(Object value) {
		return value == null ? null : new BigDecimal(value.toString());
	}

	/** The card of the card account; refused when the processor has no such account, or the card is another. */
	static BigDecimal card(Connection connection, Object account, Object card) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT NUMEROTARJETA FROM TCCUENTASTARJETA WHERE CUENTA = ?")) {
			statement.setBigDecimal(1, number(account));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || card != null && rs.getBigDecimal(1).compareTo(number(card)) != 0) {
					throw new SQLException("ORA-20001: CUENTA " + account + " DE TARJETA " + card + " NO EXISTE");
				}
				return rs.getBigDecimal(1);
			}
		}
	}

	/** Adds to what the card account owes (a payment adds a negative amount). */
	static void owe(Connection connection, Object account, BigDecimal amount) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("UPDATE TCCUENTASTARJETA SET SALDO = SALDO + ? WHERE CUENTA = ?")) {
			statement.setBigDecimal(1, amount);
			statement.setBigDecimal(2, number(account));
			statement.executeUpdate();
		}
	}

	/** Records a movement of the card account: PAGO, AVANCE or CHEQUE. */
	static void record(Connection connection, Object account, BigDecimal card, Object date, String type, Object document,
			BigDecimal amount) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"INSERT INTO TCMOVIMIENTOSTARJETA (CUENTA, NUMEROTARJETA, FECHA, TIPO, DOCUMENTO, VALOR) VALUES (?, ?, ?, ?, ?, ?)")) {
			statement.setBigDecimal(1, number(account));
			statement.setBigDecimal(2, card);
			statement.setDate(3, (java.sql.Date) date);
			statement.setString(4, type);
			statement.setString(5, document == null ? null : document.toString());
			statement.setBigDecimal(6, amount);
			statement.executeUpdate();
		}
	}
}
