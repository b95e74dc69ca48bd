/*
 * Seeds two accounts, their cards, plastics, an allowed status change and a request observation
 * before each test, then runs one request per command and checks the answer code, a returned field
 * or a database row. Every request is the same XML detail, differing only in type, transaction and
 * body.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

/**
 * The commands of part A, each through the processor as the start runs a request.
 */
class FirstCommandsTest {

	/**
	 * Kept as an SQL literal so it can be spliced straight into the INSERT texts as FHASTA.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	static String request(String type, String transaction, String body) {
		// Channel ATM matters: the allowed status change seeded below is registered for that
		// channel.
		return "<detail type=\"" + type + "\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\""
				+ " user=\"USR\" channel=\"ATM\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"T1\">" + body
				+ "</detail>";
	}

	@BeforeEach
	void bank() throws Exception {
		// Account 1001 (USD) goes with card 4000001 and 1002 (EUR) with 4000002, both cards belong
		// to person 50, the first plastic is ENT and the second BDB, ATM may change ENT to BWR,
		// and request 10 carries a DEBITCARD observation.
		rows("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA) VALUES ('1001', 1, " + CURRENT + ", 'USD')",
				"INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA) VALUES ('1002', 1, " + CURRENT + ", 'EUR')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA) VALUES ('1001', 1, " + CURRENT + ", '4000001')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA) VALUES ('1002', 1, " + CURRENT + ", '4000002')",
				"INSERT INTO TTARJETAPERSONASID (CPERSONA, CPERSONA_COMPANIA, NUMEROTARJETA) VALUES (50, 1, '4000001')",
				"INSERT INTO TTARJETAPERSONASID (CPERSONA, CPERSONA_COMPANIA, NUMEROTARJETA) VALUES (50, 1, '4000002')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT + ", '4000001', 1, 'ENT')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT + ", '4000002', 1, 'BDB')",
				"INSERT INTO TCAMBIOSESTATUSPLASTICO (CCANAL, CESTATUSPLASTICO_ANTERIOR, CESTATUSPLASTICO_NUEVO) VALUES ('ATM', 'ENT', 'BWR')",
				"INSERT INTO TSOLICITUDOBSERVACIONES (CPERSONA_COMPANIA, CSOLICITUD, FHASTA, SECUENCIA, SOBSERVACION, OBSERVACIONESOPERATIVAS) VALUES (1, 10, " + CURRENT + ", 1, 1, 'DEBITCARD')");
	}

	@Test
	void setPlasticCardSolicitudeSavesTheRequestRow() throws Exception {
		Detail detail = run(request("MAN", "2001", "<field name=\"TARJETA\">10</field>"));
		assertEquals("0", code(detail));
		// The saved row is looked up by request 10, sequence 1 and company 1.
		assertEquals("CPR", value("SELECT CTIPOCUENTA FROM TSOLICITUDEID WHERE CSOLICITUD = 10 AND SECUENCIA = 1 AND CPERSONA_COMPANIA = 1"));
		assertTrue(detail.findTableByName("TSOLICITUD").isReadonly());
	}

	@Test
	void setStatusPlasticCardSolicitudeHandsTheAccountOnReadOnly() throws Exception {
		Detail detail = run(request("MAN", "2002", "<field name=\"TARJETA\">10</field><field name=\"CCUENTA\">1001</field>"));
		Record record = detail.findTableByName("TSOLICITUD").findRecordByNumber(0);
		assertEquals("1001", record.findFieldByName("CCUENTA").getValue());
		// The command only answers; no TSOLICITUD row is written.
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TSOLICITUD")).longValue());
	}

	@Test
	void validateDebitCardChecksAccountAndCard() throws Exception {
		String linked = "<field name=\"CUENTAFINANCIERO\">1001</field><field name=\"NUMEROTARJETA\">4000001</field>";
		String notLinked = "<field name=\"CUENTAFINANCIERO\">1001</field><field name=\"NUMEROTARJETA\">4000002</field>";
		String noAccount = "<field name=\"CUENTAFINANCIERO\">9999</field><field name=\"NUMEROTARJETA\">4000001</field>";
		// A linked account and card answer 000, a card of another account 014, and an unknown
		// account 023.
		assertEquals("000", field(run(request("MAN", "2003", linked)), "CODIGODERETORNO"));
		assertEquals("014", field(run(request("MAN", "2003", notLinked)), "CODIGODERETORNO"));
		assertEquals("023", field(run(request("MAN", "2003", noAccount)), "CODIGODERETORNO"));
	}

	@Test
	void verifyCardStatusLetsOnlyDeliveredPlasticsThrough() throws Exception {
		// Only the ENT plastic passes; the BDB one answers DVI252.
		assertEquals("0", code(run(request("MAN", "2004", "<field name=\"PAN\">4000001</field>"))));
		assertEquals("DVI252", code(run(request("MAN", "2004", "<field name=\"PAN\">4000002</field>"))));
	}

	@Test
	void validatePlasticStatusModifyAllowsTheChannelsChanges() throws Exception {
		// ENT to BWR passes through the seeded ATM row, a change only in letter case passes with
		// no row at all, and ENT to ANU, having no row, answers DVI255.
		assertEquals("0", code(run(request("MAN", "2005", "<field name=\"CANTERIOR\">ENT</field><field name=\"CNUEVO\">BWR</field>"))));
		assertEquals("0", code(run(request("MAN", "2005", "<field name=\"CANTERIOR\">ANU</field><field name=\"CNUEVO\">anu</field>"))));
		assertEquals("DVI255", code(run(request("MAN", "2005", "<field name=\"CANTERIOR\">ENT</field><field name=\"CNUEVO\">ANU</field>"))));
	}

	@Test
	void fixFieldStandInClearsTheError() throws Exception {
		// The error code 91 comes back replaced by 00.
		assertEquals("00", field(run(request("MAN", "2006", "<field name=\"CERROR\">91</field>")), "CERROR"));
	}

	@Test
	void obtainDebitCardSolicitudeMarksARequestForACard() throws Exception {
		String table = "<table name=\"TSOLICITUD\"><criterion name=\"CSOLICITUD\">%s</criterion></table>";
		// Request 10 has the observation and answers 1; request 11 has none and leaves DEBITCARD
		// null.
		assertEquals(1, field(run(request("CON", "4001", String.format(table, "10"))), "DEBITCARD"));
		assertNull(field(run(request("CON", "4001", String.format(table, "11"))), "DEBITCARD"));
	}

	@Test
	void consolidatedInformationClientListsThePersonsCards() throws Exception {
		// The request carries only the person and an empty table element naming the table to fill.
		Detail detail = run(request("CON", "4002", "<field name=\"CPERSONA\">50</field><table name=\"TTARJETACUENTASVISTA\"/>"));
		StringBuilder cards = new StringBuilder();
		// Each card is paired with the currency of its account; the expected string fixes their
		// order and keeps the trailing space.
		for (Record record : detail.findTableByName("TTARJETACUENTASVISTA").getRecords()) {
			cards.append(record.findFieldByName("NUMEROTARJETA").getValue()).append(':')
					.append(record.findFieldByName("CMONEDA").getValue()).append(' ');
		}
		assertEquals("4000001:USD 4000002:EUR ", cards.toString());
	}
}
