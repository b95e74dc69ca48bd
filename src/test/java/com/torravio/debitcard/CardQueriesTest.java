/*
 * Seeds persons, cards, plastics, issuer BINs, accounts and products before each test, then sends
 * paged consultation requests through run. The lov and criteria helpers build a table element
 * carrying a page, a page size and criteria, and records flattens the answer's table back into
 * text, so each assertion reads as the expected records in order.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.debitcard.CardIssuanceTest.CURRENT;
import static com.torravio.debitcard.CardIssuanceTest.fields;
import static com.torravio.debitcard.CardIssuanceTest.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

/**
 * The queries of part D (a web user's card, the plastics and the persons with principal accounts)
 * through the processor, a page at a time.
 */
class CardQueriesTest {

	/** The records of the answer's table, each as its fields' values joined by '/'. */
	static String records(Detail detail, String table) {
		// The separator is chosen from the last character already written, so the first field of
		// each record gets no '/'; records (a, b) and (c, d) give "a/b c/d", and a value that
		// itself ends in a space also suppresses the '/' after it.
		StringBuilder text = new StringBuilder();
		for (Record record : detail.findTableByName(table).getRecords()) {
			for (Field field : record.getFields()) {
				text.append(text.length() == 0 || text.charAt(text.length() - 1) == ' ' ? "" : "/").append(field.getValue());
			}
			text.append(' ');
		}
		return text.toString().trim();
	}

	/**
	 * The page argument is "page/size" read by position: the first character is the page and
	 * everything after the slash the record count, so "2/1" asks for page 2 of one record and
	 * "1/10" for page 1 of ten; a two-digit page would be cut to its first digit.
	 */
	static String lov(String transaction, String version, String table, String page, String criteria) {
		return request("CON", transaction, version, "<table name=\"" + table + "\" page=\"" + page.substring(0, 1) + "\" records=\""
				+ page.substring(2) + "\">" + criteria + "</table>");
	}

	/**
	 * Takes alternating names and values, so the count must be even, or the last name throws
	 * ArrayIndexOutOfBoundsException; values go into the XML unescaped.
	 */
	static String criteria(String... namesAndValues) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append("<criterion name=\"").append(namesAndValues[i]).append("\">").append(namesAndValues[i + 1]).append("</criterion>");
		}
		return xml.toString();
	}

	@BeforeEach
	void bank() throws Exception {
		String plastic = "INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, CSUCURSAL, COFICINA)"
				+ " VALUES (1, " + CURRENT + ", '%s', 1, '%s', %s, 1)";
		// The rows give each query something to leave out: plastic ...003 is received rather than
		// delivered, ...004 is on branch 2, 4000001 has the other BIN, account 1003 is under a
		// product marked not principal, and only the AH/AHO product appears in TRELA00002.
		rows("INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION, NOMBRELEGAL) VALUES"
				+ " (50, " + CURRENT + ", 'NAT', 'CED', '0912345678', 'ANA LOPEZ'), (51, " + CURRENT + ", 'NAT', 'CED', '0922222222', 'LUIS PAZ'),"
				+ " (60, " + CURRENT + ", 'JUR', 'RUC', '0990000001001', 'ACME SA')",
				"INSERT INTO TTARJETAPERSONASID (CPERSONA, CPERSONA_COMPANIA, NUMEROTARJETA) VALUES (50, 1, '6009950000001')",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL, NUMEROTARJETAPRINCIPAL) VALUES (1, '6009950000001', "
						+ CURRENT + ", 'P', '6009950000001')",
				String.format(plastic, "6009950000001", "ENT", 1), String.format(plastic, "6009950000002", "ENT", 1),
				String.format(plastic, "6009950000003", "REC", 1), String.format(plastic, "6009950000004", "ENT", 2),
				String.format(plastic, "4000001", "ENT", 1),
				"INSERT INTO TEMISORBINES (NUMEROBIN, FHASTA, CCANAL_SALIDA, DETALLE) VALUES ('600995', " + CURRENT + ", 'UBA', 'BANCO TORRAVIO'),"
						+ " ('400000', " + CURRENT + ", 'VIS', 'OTRO EMISOR')",
				"INSERT INTO TESTATUSPLASTICO (CESTATUSPLASTICO, FHASTA, DESCRIPCION) VALUES ('ENT', " + CURRENT + ", 'ENTREGADO'), ('REC', " + CURRENT
						+ ", 'RECIBIDO')",
				"INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, NOMBRECUENTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES"
						+ " ('1001', 1, " + CURRENT + ", 50, 'ANA AHORROS', '04', 'AH', 'AHO'), ('1002', 1, " + CURRENT + ", 51, 'LUIS AHORROS', '04', 'AH', 'AHO'),"
						+ " ('1003', 1, " + CURRENT + ", 50, 'ANA PLAZO', '04', 'PF', 'PFI'), ('1004', 1, " + CURRENT + ", 60, 'ACME AHORROS', '04', 'AH', 'AHO')",
				"INSERT INTO TPRODUCTO (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION, ESPRINCIPAL) VALUES"
						+ " (1, '04', 'AH', 'AHO', " + CURRENT + ", 'AHORROS', '1'), (1, '04', 'PF', 'PFI', " + CURRENT + ", 'PLAZO FIJO', '0')",
				"INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', 'AH', " + CURRENT + ", 'AHORROS'),"
						+ " ('04', 'PF', " + CURRENT + ", 'PLAZOS')",
				"INSERT INTO TRELA00002 (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA) VALUES ('04', 'AH', 'AHO', " + CURRENT + ")");
	}

	@Test
	void validateWebUserAnswersTheCardOfTheIdentification() throws Exception {
		String secondary = "<field name=\"IDENTIFICACION_SECUNDARIA\" null=\"true\"/>";
		Detail detail = run(request("CON", "4100", "01", fields("IDENTIFICACION_PRINCIPAL", "0912345678") + secondary));
		// One string holds card, plastic status, principal flag, person, name and accounting date,
		// so a mismatch shows every field at once.
		assertEquals("6009950000001 ENT P 50 ANA LOPEZ 2026-12-12", field(detail, "NUMEROTARJETA") + " " + field(detail, "CESTATUSPLASTICO") + " "
				+ field(detail, "PRINCIPALADICIONAL") + " " + field(detail, "CPERSONA") + " " + field(detail, "NOMBRELEGAL") + " "
				+ field(detail, "FECHACONTABLE"));
		// Sending a second identification as well answers DVI201 instead of a card.
		assertEquals("DVI201", code(run(request("CON", "4100", "01", fields("IDENTIFICACION_PRINCIPAL", "0912345678",
				"IDENTIFICACION_SECUNDARIA", "0922222222")))));
		assertEquals("DVI275", code(run(request("CON", "4100", "01", fields("IDENTIFICACION_PRINCIPAL", "") + secondary))));
	}

	@Test
	void lovPlasticCardListsThePlasticsOfTheOfficeAPageAtATime() throws Exception {
		// Card-number, issuer-detail and one-letter status starts; the expected answers treat each
		// criterion as the start of the stored value.
		String byNumber = criteria("NUMEROTARJETA", "6009", "DETALLE", "BANCO", "CESTATUSPLASTICO", "E");
		// With one record per page, page 1 answers ...001 and page 2 answers ...002, so the
		// matches come in card-number order and pages move by whole records.
		Detail first = run(lov("4101", "01", "TTARJETAPLASTICOS", "1/1", byNumber));
		assertEquals("6009950000001/BANCO TORRAVIO/ENTREGADO", records(first, "TTARJETAPLASTICOS"));
		assertEquals("6009950000002/BANCO TORRAVIO/ENTREGADO", records(run(lov("4101", "01", "TTARJETAPLASTICOS", "2/1", byNumber)), "TTARJETAPLASTICOS"));
		// The same criteria in another order, with a full status code and through transaction 2100
		// version 03, return only the received plastic.
		String byStatusFirst = criteria("CESTATUSPLASTICO", "REC", "NUMEROTARJETA", "6009", "DETALLE", "BANCO");
		assertEquals("6009950000003/BANCO TORRAVIO/RECIBIDO", records(run(lov("2100", "03", "TTARJETAPLASTICOS", "1/10", byStatusFirst)),
				"TTARJETAPLASTICOS"));
	}

	@Test
	void lovPersonAccountPrincipalListsThePersonsOfPrincipalAccounts() throws Exception {
		// NOMBRECUENTA is sent empty and the answer still lists both natural persons, so an empty
		// criterion does not narrow the query.
		String natural = criteria("CTIPOPERSONA", "NAT", "IDENTIFICACION", "09", "NOMBRECUENTA", "");
		// Person 50 appears once, with its savings account only, because account 1003 sits under a
		// product not marked principal.
		assertEquals("0912345678/ANA AHORROS/50/CED 0922222222/LUIS AHORROS/51/CED",
				records(run(lov("4102", "01", "TCUENTA", "1/10", natural)), "TCUENTA"));
		assertEquals("0922222222/LUIS AHORROS/51/CED", records(run(lov("4102", "01", "TCUENTA", "2/1", natural)), "TCUENTA"));
		assertEquals("0990000001001/ACME AHORROS/60/RUC", records(run(lov("4102", "01", "TCUENTA", "1/10", criteria("CTIPOPERSONA", "JUR"))), "TCUENTA"));
	}

	@Test
	void lovPlasticCardFindsTheIssuerTypedInLowercase() throws Exception {
		// A lowercase issuer criterion still finds the uppercase stored detail, and the status
		// start R picks the received plastic.
		assertEquals("6009950000003/BANCO TORRAVIO/RECIBIDO", records(run(lov("4101", "01", "TTARJETAPLASTICOS", "1/10",
				criteria("NUMEROTARJETA", "6009", "DETALLE", "banco", "CESTATUSPLASTICO", "R"))), "TTARJETAPLASTICOS"));
	}

	@Test
	void lovPersonAccountPrincipalTakesOnlyTheProductsOfItsRelation() throws Exception {
		// Adds a product marked principal but absent from TRELA00002, with an account of person 51
		// under it; the answer below leaves that account out.
		execute("INSERT INTO TPRODUCTO (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION, ESPRINCIPAL) VALUES"
				+ " (1, '04', 'AH', 'AHV', " + CURRENT + ", 'AHORRO VISTA', '1')",
				"INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, NOMBRECUENTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO)"
						+ " VALUES ('1005', 1, " + CURRENT + ", 51, 'LUIS VISTA', '04', 'AH', 'AHV')");
		assertEquals("0922222222/LUIS AHORROS/51/CED", records(run(lov("4102", "01", "TCUENTA", "1/10",
				criteria("CTIPOPERSONA", "NAT", "IDENTIFICACION", "0922"))), "TCUENTA"));
	}
}
