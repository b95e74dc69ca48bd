/*
 * Tests the card-issuance transactions of subsystem 16 by building XML requests, passing them to
 * run, and checking the returned code and fields, then the database rows through SQL. Before each
 * test, bank() inserts a base state: the accounting date, two frequencies, the PLASTICLIFETIME and
 * SECTARDEBITO parameters, persons 50 and 60, account 1001 owned by person 50, and one stock
 * plastic in status REC. request, fields and table compose the XML, and card builds a complete
 * creation form on top of them. Each test adds its own rows with execute before it runs its
 * requests.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * The commands of part D (card requests, the creation of a card and its plastics), each through
 * the processor as the start runs a request.
 */
class CardIssuanceTest {

	/**
	 * The far-future FHASTA put on every row the tests insert; queries compare FHASTA to it to
	 * read back the current row of a card.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * The only stock plastic bank() creates, with its band number equal to the card number. The
	 * version 02 creation and request 2115 are both expected to hand out this number.
	 */
	static final String STOCK = "60099538010021";

	/**
	 * Concatenates the values as they are, so body must already be well-formed XML. The accounting
	 * date matches the FCONTABLE row bank() inserts, and the message id D1 is what the
	 * notification test later expects in NUMEROMENSAJE.
	 */
	static String request(String type, String transaction, String version, String body) {
		return "<detail type=\"" + type + "\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"" + version + "\" company=\"1\""
				+ " user=\"USR\" channel=\"OFI\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"D1\">" + body + "</detail>";
	}

	/**
	 * Reads the arguments as alternating name and value, so an odd count throws
	 * ArrayIndexOutOfBoundsException at the last name. For example, fields("A", "1", "B", "")
	 * gives <field name="A">1</field><field name="B"></field>, with an empty value kept as an
	 * empty element.
	 */
	static String fields(String... namesAndValues) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append("<field name=\"").append(namesAndValues[i]).append("\">").append(namesAndValues[i + 1]).append("</field>");
		}
		return xml.toString();
	}

	/**
	 * Wraps the given fields in a single record, so every table built here carries exactly one
	 * row.
	 */
	static String table(String name, String alias, String fields) {
		return "<table name=\"" + name + "\" alias=\"" + alias + "\"><record>" + fields + "</record></table>";
	}

	/** The form of a new card (P or A, of its principal card) of the person for the account. */
	static String card(String version, String kind, String principal, String person, String account) {
		// Each table's record starts with company 1 and an empty NUMEROTARJETA. The tests then
		// expect the assigned number in each table's row.
		String number = fields("CPERSONA_COMPANIA", "1", "NUMEROTARJETA", "");
		// GENERATARJETA is 1 only for version 01, which the tests expect to produce a new number;
		// version 02 sends 0 and is expected to take the stock plastic. PRINCIPAL on the account
		// link is 1 only when kind is P. The plastic starts in SOL, and the ATM quota is 300
		// withdrawal and 500 purchases in USD.
		return request("MAN", "2100", version, fields("GENERATARJETA", version.equals("01") ? "1" : "0", "AUTOMATICO", "1", "TARJETA", "")
				+ table("TTARJETAS", "ttarjetas1", number + fields("PRINCIPALADICIONAL", kind, "NUMEROTARJETAPRINCIPAL", principal,
						"CFRECUENCIA_RENOVACION", "4", "TIPOCUPO", "P"))
				+ table("TTARJETASID", "ttarjetasid1", number + fields("NUMEROENBANDA", ""))
				+ table("TTARJETAPERSONASID", "ttarjetapersonasid1", number + fields("CPERSONA", person))
				+ table("TTARJETACUENTASVISTA", "ttarjetacuentasvista1", number + fields("CCUENTA", account, "PRINCIPAL", kind.equals("P") ? "1" : "0"))
				+ table("TTARJETAPLASTICOS", "ttarjetaplasticos1", number + fields("NUMEROENBANDA", "", "SPLASTICO", "", "FEXPIRACION", "",
						"CESTATUSPLASTICO", "SOL", "NOMBREENPLASTICO", "ANA LOPEZ", "TEXTOSALUDO", "ANA", "CMODELOPLASTICO", "1", "CUSUARIO", "USR",
						"CSUCURSAL", "1", "COFICINA", "1", "CSUCURSAL_APERTURA", "1", "COFICINA_APERTURA", "1", "CSUCURSAL_RETIRO", "1", "COFICINA_RETIRO", "1"))
				+ table("TTARJETADEBITOCUPOS", "ttarjetadebitocupos1", number + fields("CCANAL", "ATM", "CMONEDA", "USD", "CUPORETIRO", "300",
						"CFRECUENCIA_CUPORETIRO", "1", "CUPOCOMPRAS", "500", "CFRECUENCIA_CUPOCOMPRAS", "1"))
				+ table("TCUENTACONTROLSERVICIO", "tcuentacontrolservicio1", number + fields("CCUENTA", account, "SECUENCIA", "1", "FPROXIMOCOBRO", "")));
	}

	/**
	 * String.valueOf turns a null result into the text "null" instead of throwing, so an absent
	 * row fails the assertion instead of erroring.
	 */
	static String text(String query) throws Exception {
		return String.valueOf(value(query));
	}

	@BeforeEach
	void bank() throws Exception {
		// Frequency 4 is 365 days and 7 is 30 days; the card form asks for renewal frequency 4.
		// SECTARDEBITO starts at 100, and PLASTICLIFETIME is stored as text '1825' under data type
		// T.
		rows("INSERT INTO TFECHASCONTABLES (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (1, 1, " + CURRENT + ", DATE '2026-12-12')",
				"INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (4, 365), (7, 30)",
				"INSERT INTO TPARAMETROSSISTEMAID (CPARAMETROSISTEMA, TIPODATO) VALUES ('PLASTICLIFETIME', 'T'), ('SECTARDEBITO', 'N')",
				"INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO, VALORNUMERICO) VALUES"
						+ " (1, 'PLASTICLIFETIME', " + CURRENT + ", '1825', NULL), (1, 'SECTARDEBITO', " + CURRENT + ", NULL, 100)",
				"INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION, NOMBRELEGAL) VALUES"
						+ " (50, " + CURRENT + ", 'NAT', 'CED', '0912345678', 'ANA LOPEZ'), (60, " + CURRENT + ", 'JUR', 'RUC', '0990000001001', 'ACME SA')",
				"INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA_COMPANIA, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES ('1001', 1, 50, " + CURRENT + ", 'PRI')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, FEMISION, FEXPIRACION) VALUES"
						+ " (1, " + CURRENT + ", '" + STOCK + "', 1, 'REC', DATE '2026-01-01', DATE '2030-01-01')",
				"INSERT INTO TTARJETASID (CPERSONA_COMPANIA, NUMEROTARJETA, NUMEROENBANDA) VALUES (1, '" + STOCK + "', '" + STOCK + "')");
	}

	@Test
	void createDebitCardGivesTheNextNumberAndSavesTheCardsRows() throws Exception {
		// Version 01 with an empty principal number asks for a generated principal card for person
		// 50 on account 1001.
		Detail detail = run(card("01", "P", "", "50", "1001"));
		String number = "60099538010113";
		assertEquals("0", code(detail));
		assertEquals(number, field(detail, "TARJETA"));
		// The number sequence is expected to move from 100 to 101 as the number is generated.
		assertEquals("101", text("SELECT VALORNUMERICO FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'SECTARDEBITO'"));
		// A principal card is expected to record its own number as its principal number.
		assertEquals(number, text("SELECT NUMEROTARJETAPRINCIPAL FROM TTARJETAS WHERE NUMEROTARJETA = '" + number + "' AND FHASTA = " + CURRENT));
		assertEquals(number, text("SELECT NUMEROENBANDA FROM TTARJETASID WHERE NUMEROTARJETA = '" + number + "'"));
		assertEquals("50", text("SELECT CPERSONA FROM TTARJETAPERSONASID WHERE NUMEROTARJETA = '" + number + "'"));
		assertEquals("1", text("SELECT PRINCIPAL FROM TTARJETACUENTASVISTA WHERE CCUENTA = '1001' AND NUMEROTARJETA = '" + number + "'"));
		// The first plastic gets sequence 1. The expiry is the accounting date plus 1825 days:
		// 2026-12-12 plus five years is 1826 days because of 2028-02-29, so one day fewer gives
		// 2031-12-11.
		assertEquals("1 2031-12-11 00:00:00", text("SELECT SPLASTICO || ' ' || FEXPIRACION FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + number + "'"));
		assertEquals("300", text("SELECT CUPORETIRO FROM TTARJETADEBITOCUPOS WHERE NUMEROTARJETA = '" + number + "' AND CCANAL = 'ATM'"));
		// 2027-12-12 is 365 days after the accounting date 2026-12-12.
		assertEquals("2027-12-12 00:00:00.0", text("SELECT FPROXIMOCOBRO FROM TCUENTACONTROLSERVICIO WHERE NUMEROTARJETA = '" + number + "'"));
	}

	@Test
	void createDebitCardReadsANumericPlasticLifetime() throws Exception {
		// Moves the same 1825 days from the text column to the numeric one under type N. The
		// expected expiry is unchanged, so both storage forms must give the same date.
		execute("UPDATE TPARAMETROSSISTEMAID SET TIPODATO = 'N' WHERE CPARAMETROSISTEMA = 'PLASTICLIFETIME'",
				"UPDATE TCOMPANIAPARAMETROSSISTEMA SET VALORTEXTO = NULL, VALORNUMERICO = 1825 WHERE CPARAMETROSISTEMA = 'PLASTICLIFETIME'");
		assertEquals("0", code(run(card("01", "P", "", "50", "1001"))));
		assertEquals("2031-12-11 00:00:00.0", text("SELECT FEXPIRACION FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '60099538010113'"));
	}

	@Test
	void theCreationsChecksRefuseWithTheirCodes() throws Exception {
		// Account 1002 already links principal card 4000009. SYSTEM_RANGE(1, 10) inserts ten
		// additional cards, A1 to A10, all under principal 4000060.
		execute("INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1002', 1, " + CURRENT
				+ ", '4000009', '1')",
				"INSERT INTO TCUENTASPERSONA (CCUENTA, CPERSONA_COMPANIA, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES ('3001', 1, 50, " + CURRENT
						+ ", 'CON'), ('3001', 1, 51, " + CURRENT + ", 'PRI')",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL, NUMEROTARJETAPRINCIPAL)"
						+ " SELECT 1, 'A' || X, " + CURRENT + ", 'A', '4000060' FROM SYSTEM_RANGE(1, 10)");
		// Asks for a second principal card on account 1002, which already has one, and expects
		// DVI257.
		assertEquals("DVI257", code(run(card("01", "P", "", "60", "1002"))));
		// Account 1003 has neither a card link nor an owner row, and the request is expected to
		// fail with DVI300.
		assertEquals("DVI300", code(run(card("01", "P", "", "50", "1003"))));
		// An eleventh additional card under 4000060 is refused with DVI262. Once A10 is deleted
		// and nine remain, the same request passes.
		assertEquals("DVI262", code(run(card("01", "A", "4000060", "60", "1004"))));
		execute("DELETE FROM TTARJETAS WHERE NUMEROTARJETA = 'A10'");
		assertEquals("0", code(run(card("01", "A", "4000060", "60", "1004"))));
	}

	@Test
	void processDebitCardTakesAStockPlasticForAnAutomaticRequest() throws Exception {
		// Version 02 sends GENERATARJETA 0 and expects the stock plastic's number back instead of
		// a generated one.
		Detail detail = run(card("02", "P", "", "50", "1001"));
		assertEquals("0", code(detail));
		assertEquals(STOCK, field(detail, "TARJETA"));
		// The stock plastic moves from REC to SOL and takes the form's name, but keeps its own
		// expiry of 2030-01-01 instead of the lifetime-based date.
		assertEquals("SOL ANA LOPEZ 2030-01-01 00:00:00", text("SELECT CESTATUSPLASTICO || ' ' || NOMBREENPLASTICO || ' ' || FEXPIRACION"
				+ " FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + STOCK + "' AND FHASTA = " + CURRENT));
		assertEquals("1", text("SELECT CFRECUENCIA_CUPORETIRO FROM TTARJETADEBITOCUPOS WHERE NUMEROTARJETA = '" + STOCK + "'"));
		assertEquals(STOCK, text("SELECT NUMEROTARJETAPRINCIPAL FROM TTARJETAS WHERE NUMEROTARJETA = '" + STOCK + "'"));
		assertEquals("1", text("SELECT COUNT(*) FROM TTARJETACUENTASVISTA WHERE CCUENTA = '1001' AND NUMEROTARJETA = '" + STOCK + "'"));
		// No number is generated on this path, so the sequence is expected to stay at 100.
		assertEquals("100", text("SELECT VALORNUMERICO FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'SECTARDEBITO'"));
	}

	@Test
	void plasticCardSequenceNumbersNewPlasticsAfterTheHighest() throws Exception {
		// Card 4000001 already has plastics 1 and 2; the new ones must be numbered after the
		// highest of them.
		execute("INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES"
				+ " (1, " + CURRENT + ", '4000001', 1, 'ANU'), (1, " + CURRENT + ", '4000001', 2, 'ENT')");
		// A plastic record with an empty sequence; the request below sends it twice.
		String plastic = "<record>" + fields("CPERSONA_COMPANIA", "1", "NUMEROTARJETA", "4000001", "SPLASTICO", "", "CESTATUSPLASTICO", "SOL") + "</record>";
		assertEquals("0", code(run(request("MAN", "2118", "01", "<table name=\"TTARJETAPLASTICOS\">" + plastic + plastic + "</table>"))));
		// Both new plastics are expected as sequences 3 and 4, each still in SOL.
		assertEquals("SOL SOL", text("SELECT LISTAGG(CESTATUSPLASTICO, ' ') FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000001' AND SPLASTICO IN (3, 4)"));
	}

	@Test
	void aModificationKeepsItsOwnPrincipalAccountButTakesNoOtherCards() throws Exception {
		// Everything here belongs to company 2. Card 4000020 is principal on account 2001, while
		// account 2002 is the principal account of a different card, 4000029.
		execute("INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL) VALUES (2, '4000020', " + CURRENT + ", 'P')",
				"INSERT INTO TTARJETAPERSONASID (CPERSONA, CPERSONA_COMPANIA, NUMEROTARJETA) VALUES (50, 2, '4000020')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('2001', 2, " + CURRENT
						+ ", '4000020', '1'), ('2002', 2, " + CURRENT + ", '4000029', '1')");
		// The CCUENTA field carries the old account 2001 and a %s for the new one, filled in by
		// String.format below. The replace moves the request to company 2.
		String modification = request("MAN", "3100", "01", fields("TARJETA", "4000020") + "<table name=\"TTARJETACUENTASVISTA\"><record>"
				+ fields("CPERSONA_COMPANIA", "2", "NUMEROTARJETA", "4000020", "PRINCIPAL", "1", "CONSULTAS", "0")
				+ "<field name=\"CCUENTA\" old=\"2001\">%s</field></record></table>").replace("company=\"1\"", "company=\"2\"");
		// Keeping account 2001 passes. The response is expected to return the card's TTARJETAS
		// record with PRINCIPALADICIONAL P, and the link's CONSULTAS updated to 0.
		Detail detail = run(String.format(modification, "2001"));
		assertEquals("0", code(detail));
		assertEquals("P", detail.findTableByName("TTARJETAS").findRecordByNumber(0).findFieldByName("PRINCIPALADICIONAL").getValue());
		assertEquals("0", text("SELECT CONSULTAS FROM TTARJETACUENTASVISTA WHERE CCUENTA = '2001'"));
		// Switching to 2002, which is already principal for 4000029, is refused with DVI257.
		assertEquals("DVI257", code(run(String.format(modification, "2002"))));
	}

	@Test
	void validateAccountCardAllowsOnePrincipalCardAnAccount() throws Exception {
		// Account 1001 already has principal card 4000001; account 1002 has no card.
		execute("INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL) VALUES (1, '4000001', " + CURRENT + ", 'P')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1001', 1, " + CURRENT
						+ ", '4000001', '1')");
		// The %s slots are, in order, the minute of FSOLICITUD, the account and the card kind. A
		// distinct minute per call keeps the four requests from sharing a request time.
		String solicitude = request("MAN", "2110", "01", fields("_VALIDAR", "1") + table("TTARJETADEBITOSOLICITUD", "ttarjetassolicitud1",
				fields("CPERSONA", "50", "FSOLICITUD", "2026-12-12 10:0%s:00", "CCUENTA", "%s", "PRINCIPALADICIONAL", "%s", "CESTATUSPLASTICO", "SOL")));
		// A second principal on 1001 and an additional on 1002, which has no principal yet, are
		// both refused with DIV975.
		assertEquals("DIV975", code(run(String.format(solicitude, 1, "1001", "P"))));
		assertEquals("DIV975", code(run(String.format(solicitude, 2, "1002", "A"))));
		// A principal on 1002 passes, and after it an additional card on the same account passes
		// too.
		assertEquals("0", code(run(String.format(solicitude, 3, "1002", "P"))));
		assertEquals("0", code(run(String.format(solicitude, 4, "1002", "A"))));
		// Only the two accepted requests are expected as SOL rows for 1002.
		assertEquals("2", text("SELECT COUNT(*) FROM TTARJETADEBITOSOLICITUD WHERE CCUENTA = '1002' AND CESTATUSPLASTICO = 'SOL'"));
	}

	@Test
	void processDebitCardTakesACardApartWhenItsPlasticGoesBackToStock() throws Exception {
		// Builds a full card 4000001: its person, its account link, a service-control row, a
		// plastic in SUC at branch 1, and an ATM quota of 300.
		execute("INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL) VALUES (1, '4000001', " + CURRENT + ", 'P')",
				"INSERT INTO TTARJETAPERSONASID (CPERSONA, CPERSONA_COMPANIA, NUMEROTARJETA) VALUES (50, 1, '4000001')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1001', 1, " + CURRENT
						+ ", '4000001', '1')",
				"INSERT INTO TCUENTACONTROLSERVICIO (CCUENTA, SECUENCIA, NUMEROTARJETA, CPERSONA_COMPANIA) VALUES ('1001', 1, '4000001', 1)",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, NOMBREENPLASTICO, CSUCURSAL)"
						+ " VALUES (1, " + CURRENT + ", '4000001', 1, 'SUC', 'ANA LOPEZ', 1)",
				"INSERT INTO TTARJETADEBITOCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCANAL, FHASTA, CUPORETIRO) VALUES (1, '4000001', 'ATM', " + CURRENT + ", 300)");
		// Request 2111 with status SUC is expected to return the card's plastic to stock.
		assertEquals("0", code(run(request("MAN", "2111", "01", fields("CTLESTATUS", "SUC", "TARJETA", "4000001", "CPER", "50")))));
		// bank() puts no rows in these four tables, so a total of 0 means the card's person,
		// account link, service row and card row were all removed.
		assertEquals("0", text("SELECT (SELECT COUNT(*) FROM TTARJETAS) + (SELECT COUNT(*) FROM TTARJETAPERSONASID)"
				+ " + (SELECT COUNT(*) FROM TTARJETACUENTASVISTA) + (SELECT COUNT(*) FROM TCUENTACONTROLSERVICIO)"));
		// The plastic is expected back in REC, named BLANCO, with no branch. The quota row stays
		// but its withdrawal amount is expected to be 0.
		assertEquals("REC BLANCO TRUE", text("SELECT CESTATUSPLASTICO || ' ' || NOMBREENPLASTICO || ' ' || (CSUCURSAL IS NULL)"
				+ " FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000001' AND FHASTA = " + CURRENT));
		assertEquals("0", text("SELECT CUPORETIRO FROM TTARJETADEBITOCUPOS WHERE NUMEROTARJETA = '4000001'"));
	}

	@Test
	void generateSolicitudeCardMovesTheRequestsToCustodyAndApprovesOne() throws Exception {
		// Two pending requests, for persons 50 and 51, on different days.
		execute("INSERT INTO TTARJETADEBITOSOLICITUD (CPERSONA, FSOLICITUD, FHASTA, CCUENTA, PRINCIPALADICIONAL, CESTATUSPLASTICO) VALUES"
				+ " (50, TIMESTAMP '2026-12-01 10:00:00', " + CURRENT + ", '1001', 'P', 'SOL'),"
				+ " (51, TIMESTAMP '2026-12-02 10:00:00', " + CURRENT + ", '1005', 'P', 'SOL')");
		// Names the request of person 50 at 2026-12-01 10:00.
		assertEquals("0", code(run(request("MAN", "2112", "01", fields("ESTATUSCTD", "1", "ESTATUSING", "1", "FECHASOL", "2026-12-01 10:00:00",
				"CPERSONASOLICITUD", "50")))));
		// Ordered by CPERSONA, person 50's request is expected to be APR and person 51's CTD.
		assertEquals("APR CTD", text("SELECT LISTAGG(CESTATUSPLASTICO, ' ') WITHIN GROUP (ORDER BY CPERSONA) FROM TTARJETADEBITOSOLICITUD"));
	}

	@Test
	void generateQuotaControlCardCreatesTheChannelQuotasOfANormalCard() throws Exception {
		// The card has only an ATM quota of 300. The currency table offers ATM 500 and POS 200.
		execute("INSERT INTO TTARJETADEBITOCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCANAL, FHASTA, CUPORETIRO) VALUES (1, '4000001', 'ATM', " + CURRENT + ", 300)",
				"INSERT INTO TTARJETADEBITOMONEDAS (CPERSONA_COMPANIA, CSUBSISTEMA, CSERVICIO, CTIPOBANCA, ORIGENDESTINO, CMONEDA, CCANAL, FHASTA,"
						+ " CUPORETIRO) VALUES (1, '04', 4, '1', 'N', 'USD', 'ATM', " + CURRENT + ", 500), (1, '04', 4, '1', 'N', 'USD', 'POS', " + CURRENT + ", 200)");
		String quota = request("MAN", "2113", "01", fields("CNUEVO", "%s", "TARJETA", "4000001", "CUENTA", "1001"));
		// CNUEVO BDB is expected to create no control rows.
		assertEquals("0", code(run(String.format(quota, "BDB"))));
		assertEquals("0", text("SELECT COUNT(*) FROM TTARJETACONTROLCUPOS"));
		assertEquals("0", code(run(String.format(quota, "NOR"))));
		// With NOR, ATM gets 300, the card's own quota, rather than the table's 500. POS, which
		// the card lacks, gets the table's 200.
		assertEquals("ATM:300 POS:200", text("SELECT LISTAGG(CCANAL || ':' || SALDOCUPORETIRO, ' ') WITHIN GROUP (ORDER BY CCANAL)"
				+ " FROM TTARJETACONTROLCUPOS WHERE NUMEROTARJETA = '4000001' AND CCUENTA = '1001'"));
	}

	@Test
	void debitCardNotificationRecordsThePendingAuthorisation() throws Exception {
		// ROL_AUTHDEBITCARD names role 5; at first no user holds it.
		execute("INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'ROL_AUTHDEBITCARD', "
				+ CURRENT + ", '5')");
		// With no user holding role 5, request 2114 is expected to return code 999.
		assertEquals("999", code(run(request("MAN", "2114", "01", ""))));
		execute("INSERT INTO TUSUARIOCOMPANIAROLES (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA, CSUCURSAL, COFICINA) VALUES ('SUP', 1, 5, " + CURRENT + ", 1, 1)");
		assertEquals("0", code(run(request("MAN", "2114", "01", ""))));
		// Once SUP holds role 5, the notice is stored for SUP with subsystem 16, transaction 2001
		// and message D1 from request().
		assertEquals("16 2001 D1 TRANSACCION PENDIENTE POR AUTORIZAR", text("SELECT CSUBSISTEMA || ' ' || CTRANSACCION || ' ' || NUMEROMENSAJE"
				+ " || ' ' || TEXTONOTIFICACION FROM TUSUARIONOTIFICACIONES WHERE CUSUARIO = 'SUP'"));
	}

	@Test
	void debitCardNotificationAddsNoSecondPendingNotice() throws Exception {
		execute("INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'ROL_AUTHDEBITCARD', "
				+ CURRENT + ", '5')",
				"INSERT INTO TUSUARIOCOMPANIAROLES (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA, CSUCURSAL, COFICINA) VALUES ('SUP', 1, 5, " + CURRENT + ", 1, 1)");
		// Two identical runs of 2114 must both succeed and leave a single notice.
		assertEquals("0", code(run(request("MAN", "2114", "01", ""))));
		assertEquals("0", code(run(request("MAN", "2114", "01", ""))));
		assertEquals("1", text("SELECT COUNT(*) FROM TUSUARIONOTIFICACIONES"));
	}

	@Test
	void viewSolicitudeDebitCardKeepsTheAskAndCreatesTheCardOfTheApprovedRequest() throws Exception {
		// Request 10 already has observation 1 (APERTURA) and principal person 50, whose four name
		// parts are given.
		execute("INSERT INTO TSOLICITUDOBSERVACIONES (CPERSONA_COMPANIA, CSOLICITUD, FHASTA, SECUENCIA, SOBSERVACION, OBSERVACIONESOPERATIVAS)"
				+ " VALUES (1, 10, " + CURRENT + ", 1, 1, 'APERTURA')",
				"INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, CPERSONA, FHASTA, CRELACIONPRODUCTO) VALUES (10, 1, 1, 50, "
						+ CURRENT + ", 'PRI')",
				"INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, SEGUNDONOMBRE, APELLIDOPATERNO, APELLIDOMATERNO) VALUES (50, "
						+ CURRENT + ", 'Ana', 'Maria', 'Lopez', 'Diaz')");
		String ask = request("MAN", "2000", "01", fields("DEBITCARD", "1", "GENERANUMEROSOLICITUD", "1", "CSOLICITUD", "10"));
		// Request 2000 is sent as subsystem 04. DEBITCARD 1 is expected to add observation 2 with
		// the text DEBITCARD.
		assertEquals("0", code(run(ask.replace("subsystem=\"16\"", "subsystem=\"04\""))));
		assertEquals("DEBITCARD", text("SELECT OBSERVACIONESOPERATIVAS FROM TSOLICITUDOBSERVACIONES WHERE SOBSERVACION = 2"));
		// The readonly TSOLICITUD table selects request 10 through its criterion, with status APR.
		Detail detail = run(request("MAN", "2115", "01", fields("DEBITCARD", "1", "CCUENTA", "1001")
				+ "<table name=\"TSOLICITUD\" readonly=\"true\"><criterion name=\"CSOLICITUD\">10</criterion><record>"
				+ fields("CESTATUSSOLICITUD", "APR") + "</record></table>"));
		assertEquals("0", code(detail));
		// The approved request is expected to be issued as the stock plastic, as a principal card.
		assertEquals("P", text("SELECT PRINCIPALADICIONAL FROM TTARJETAS WHERE NUMEROTARJETA = '" + STOCK + "'"));
		// All seven flags on the link of person 50 to account 1001 are expected to be 1, from
		// PRINCIPAL through COMPRAS.
		assertEquals("50 1111111", text("SELECT P.CPERSONA || ' ' || V.PRINCIPAL || V.CONSULTAS || V.RETIROS || V.TRANSFERENCIAS || V.PAGOS"
				+ " || V.CREDITO || V.COMPRAS FROM TTARJETAPERSONASID P, TTARJETACUENTASVISTA V WHERE P.NUMEROTARJETA = '" + STOCK + "'"
				+ " AND V.NUMEROTARJETA = P.NUMEROTARJETA AND V.CCUENTA = '1001'"));
		// The plastic name is first name, second-name initial, paternal surname and maternal
		// initial: Ana, M., Lopez, D.
		assertEquals("SOL Ana M. Lopez D.", text("SELECT CESTATUSPLASTICO || ' ' || NOMBREENPLASTICO FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '"
				+ STOCK + "' AND FHASTA = " + CURRENT));
		// 2027-01-11 is 30 days after the accounting date: 19 days to December 31, then 11 more.
		assertEquals("2027-01-11 00:00:00.0", text("SELECT FPROXIMOCOBRO FROM TCUENTACONTROLSERVICIO WHERE NUMEROTARJETA = '" + STOCK + "'"));
	}

	@Test
	void viewSolicitudeDebitCardTakesARequestWithoutObservations() throws Exception {
		// Request 11 has no observation rows at all.
		String ask = request("MAN", "2000", "01", fields("DEBITCARD", "0", "GENERANUMEROSOLICITUD", "1", "CSOLICITUD", "11"));
		assertEquals("0", code(run(ask.replace("subsystem=\"16\"", "subsystem=\"04\""))));
		// The replace changes only the DEBITCARD value, because 0 appears between > and < in no
		// other field.
		assertEquals("0", code(run(ask.replace("subsystem=\"16\"", "subsystem=\"04\"").replace(">0<", ">1<"))));
		// A single observation, numbered 1 with the text DEBITCARD, is expected for request 11.
		assertEquals("1 DEBITCARD", text("SELECT SOBSERVACION || ' ' || OBSERVACIONESOPERATIVAS FROM TSOLICITUDOBSERVACIONES WHERE CSOLICITUD = 11"));
	}

	@Test
	void viewAccountDebitCardAttachesAnEnteredPlasticToTheRequestedAccount() throws Exception {
		// Request 10 names client 50 and account 1001. Plastic 4000003 is in ING and has no links
		// yet.
		execute("INSERT INTO TSOLICITUD (CSOLICITUD, SECUENCIA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CCUENTA) VALUES (10, 1, " + CURRENT
				+ ", 1, 50, '1001')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT
						+ ", '4000003', 1, 'ING')");
		// The test expects the ING plastic to be linked to person 50 and to account 1001 as
		// principal, with CREDITO 0.
		assertEquals("0", code(run(request("MAN", "2116", "01", fields("CSOLICITUD", "10")))));
		assertEquals("50 1 0", text("SELECT P.CPERSONA || ' ' || V.PRINCIPAL || ' ' || V.CREDITO FROM TTARJETAPERSONASID P, TTARJETACUENTASVISTA V"
				+ " WHERE P.NUMEROTARJETA = '4000003' AND V.NUMEROTARJETA = P.NUMEROTARJETA AND V.CCUENTA = '1001'"));
	}

	@Test
	void validateExpirationCardReadsThePlasticsAndRefuses() throws Exception {
		// Card 4000001 renews on frequency 4, described as ANUAL. It is principal on 1001, and its
		// plastic is in REC.
		execute("INSERT INTO TFRECUENCIAS (CFRECUENCIA, CPERSONA_COMPANIA, FHASTA, DESCRIPCION) VALUES (4, 1, " + CURRENT + ", 'ANUAL')",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, PRINCIPALADICIONAL, CFRECUENCIA_RENOVACION) VALUES (1, '4000001', "
						+ CURRENT + ", 'P', 4)",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1001', 1, " + CURRENT
						+ ", '4000001', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT
						+ ", '4000001', 1, 'REC')");
		// Request 2117, with an empty body, is expected to return DVI252.
		assertEquals("DVI252", code(run(request("MAN", "2117", "01", ""))));
	}
}
