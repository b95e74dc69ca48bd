package com.torravio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestProcessor;

/**
 * Runs requests as the start does, on an in-memory database that each test fills with its rows.
 */
public final class TestSupport {

	/**
	 * Named H2 database in Oracle mode; DB_CLOSE_DELAY=-1 keeps it and its rows alive between
	 * connections.
	 */
	public static final String URL = "jdbc:h2:mem:cards;MODE=Oracle;DB_CLOSE_DELAY=-1";

	static {
		// Set before HbSession is first reached; this block runs as soon as the class loads.
		System.setProperty("database.url", URL);
		HbSession.getInstance();
	}

	private TestSupport() {
	}

	/** Empties every table, then runs the statements. */
	public static void rows(String... statements) throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", ""); Statement statement = connection.createStatement()) {
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = statement.executeQuery(
					"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			// Integrity is turned off so tables can be truncated in any order despite foreign
			// keys, and back on before the test's own rows go in.
			statement.execute("SET REFERENTIAL_INTEGRITY FALSE");
			for (String table : tables) {
				statement.execute("TRUNCATE TABLE " + table);
			}
			statement.execute("SET REFERENTIAL_INTEGRITY TRUE");
			// Runs in the order given, on the same connection that emptied the tables.
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** Runs the statements on the rows there are. */
	public static void execute(String... statements) throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", ""); Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/** The first column of the first row of the query, or null. */
	public static Object value(String query) throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", ""); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(query)) {
			// Null both when there is no row and when the value is SQL NULL.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Runs the request, given in its XML form, through the processor. */
	public static Detail run(String xml) throws Exception {
		// Parses the XML into a request and runs it through the whole processor.
		return RequestProcessor.process(new Detail(new XMLParser(xml)));
	}

	/** The response code of the request. */
	public static String code(Detail detail) {
		return detail.getResponse().getCode();
	}

	public static Object field(Detail detail, String name) {
		// Null when the field is missing or holds null.
		return detail.findFieldByName(name) == null ? null : detail.findFieldByName(name).getValue();
	}
}
