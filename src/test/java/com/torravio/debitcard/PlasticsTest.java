/*
 * Drives the plastic transactions 5300 to 5306 of subsystem 16 through run, then checks codes,
 * plastic rows, the card sequence, the order log and the written reports. bank() seeds a branch
 * accounting date of 2026-12-11 and the company parameters: the card sequence at 5000, plastic
 * lifetime 1095, and the report's company code, account and name. It also seeds company 1 plastics
 * in several statuses, plus one expired row and one company 2 row that the commands must leave
 * unchanged. The lote transaction finishes its work in a thread, so lote() waits for that thread
 * before the test reads rows.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * The commands of part E (plastics: manufacturing, stock, orders and their reports), each through
 * the processor as the start runs a request.
 */
class PlasticsTest {

	/**
	 * Far-future FHASTA marks the current rows; status and emission read only the row with this
	 * value.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * All requests share channel BRN, branch 1, accounting date 2026-12-12 and message id E1. type
	 * is MAN for transactions and REP for the report.
	 */
	static String request(String type, String transaction, String body) {
		return "<detail type=\"" + type + "\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\""
				+ " user=\"USR\" channel=\"BRN\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"E1\">" + body
				+ "</detail>";
	}

	/**
	 * Builds a row with serial 1 and expiry 2029-12-31, and a name ending in its card number so
	 * report lines can be matched. emission is an SQL literal or NULL.
	 */
	static String plastic(String card, String status, String emission) {
		return "(1, " + CURRENT + ", '" + card + "', 1, '" + status + "', " + emission + ", DATE '2029-12-31', 'NAME ON THE PLASTIC NO " + card + "')";
	}

	static Object status(String card) throws Exception {
		return value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + card + "' AND FHASTA = " + CURRENT);
	}

	static Object emission(String card) throws Exception {
		return value("SELECT FEMISION FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + card + "' AND FHASTA = " + CURRENT);
	}

	@BeforeEach
	void bank() throws Exception {
		// The branch's accounting date (2026-12-11) differs from the requests' 2026-12-12, which
		// lets the tests tell which date a command used.
		rows("INSERT INTO TFECHASCONTABLES (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (1, 1, " + CURRENT + ", DATE '2026-12-11')",
				"INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
						+ " (1, 'SECTARDEBITO', " + CURRENT + ", 5000, NULL), (1, 'PLASTICLIFETIME', " + CURRENT + ", NULL, '1095'),"
						+ " (1, 'R_CODIGOEMPRESA', " + CURRENT + ", NULL, '001'), (1, 'R_CUENTAEMPRESA', " + CURRENT + ", NULL, '1001'),"
						+ " (1, 'R_NOMBREEMPRESA', " + CURRENT + ", NULL, 'COOPERATIVA ANDINA DEL SUR, S.A.')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, FEMISION, FEXPIRACION,"
						+ " NOMBREENPLASTICO) VALUES " + plastic("4000010", "APR", "NULL") + ", " + plastic("4000011", "APR", "NULL") + ", "
						+ plastic("4000012", "ENT", "NULL") + ", " + plastic("4000013", "FAB", "DATE '2026-12-10'") + ", "
						+ plastic("4000014", "SAD", "DATE '2026-12-10'"),
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES"
						+ " (1, TIMESTAMP '2026-01-01 00:00:00', '4000015', 1, 'APR'), (2, " + CURRENT + ", '4000016', 1, 'APR')");
	}

	@Test
	void generatePlasticCardMovesTheCompanysCurrentApprovedPlasticsToManufacturingOnTheBranchsDate() throws Exception {
		// Only approved, current plastics of company 1 move to FAB, with emission set to the
		// branch date 2026-12-11. ENT, the expired 4000015 and company 2's 4000016 stay as they
		// were.
		assertEquals("0", code(run(request("MAN", "5300", ""))));
		assertEquals("FAB", status("4000010"));
		assertEquals("FAB", status("4000011"));
		assertEquals(Timestamp.valueOf("2026-12-11 00:00:00"), emission("4000011"));
		assertEquals("ENT", status("4000012"));
		assertEquals("APR", value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000015'"));
		assertEquals("APR", value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000016'"));
	}

	@Test
	void generateMadeCardMovesAManufacturedPlasticToStockAndRefusesAnyOther() throws Exception {
		// The %s placeholder takes the card number.
		String made = "<field name=\"NUMTARJETA\">%s</field><field name=\"FECFABRICACION\">2026-12-14</field>";
		// FAB plastic 4000013 moves to SAD, with emission taken from FECFABRICACION.
		assertEquals("0", code(run(request("MAN", "5302", String.format(made, "4000013")))));
		assertEquals("SAD", status("4000013"));
		assertEquals(Timestamp.valueOf("2026-12-14 00:00:00"), emission("4000013"));
		// An APR plastic is refused with DVI161 and keeps its status.
		assertEquals("DVI161", code(run(request("MAN", "5302", String.format(made, "4000010")))));
		assertEquals("APR", status("4000010"));
	}

	/** Runs the lote request (its quantity, of a company) and waits for its thread. */
	static void lote(String company, int quantity) throws Exception {
		// The replace swaps the request's company attribute for the given one.
		assertEquals("0", code(run(request("MAN", "5301", "<field name=\"NUMERO\">600995</field><field name=\"CANTIDAD\">" + quantity + "</field>"
				+ "<field name=\"NUMEROALGORITMO\">1</field><field name=\"CESTATUSPLASTICO\">ING</field>"
				+ "<field name=\"PINOFFSET\">0</field><field name=\"CMODELOPLASTICO\">1</field>").replace("company=\"1\"", "company=\"" + company + "\""))));
		// Joins every live GeneratePlasticCardLoteThread for at most 20 seconds each. A thread
		// still running after that is not reported, and the test reads whatever has been written.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GeneratePlasticCardLoteThread) {
				thread.join(20000);
			}
		}
	}

	@Test
	void generatePlasticCardLoteLeavesTheCardsWithConsecutiveNumbersFromTheSequence() throws Exception {
		// Three cards move the sequence parameter from 5000 to 5003. Each card gets one
		// TTARJETASID row, a principal TTARJETAS row and an ING plastic.
		lote("1", 3);
		assertEquals(5003, ((Number) value("SELECT VALORNUMERICO FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'SECTARDEBITO'")).intValue());
		for (String card : new String[] { "600995380500110", "600995380500216", "600995380500312" }) {
			assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM TTARJETASID WHERE NUMEROTARJETA = '" + card + "'")).longValue());
			assertEquals("P", value("SELECT PRINCIPALADICIONAL FROM TTARJETAS WHERE NUMEROTARJETA = '" + card + "' AND FHASTA = " + CURRENT));
			assertEquals("ING", status(card));
			// 2029-12-11 equals the request date 2026-12-12 plus 1095 days.
			assertEquals(Timestamp.valueOf("2029-12-11 00:00:00"),
					value("SELECT FEXPIRACION FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + card + "'"));
		}
	}

	@Test
	void generatePlasticCardLoteTakesThePlasticLifetimeOfTheRequestsCompany() throws Exception {
		// Company 2 gets its own lifetime of 365 and its own sequence. 2026-12-12 plus 365 days is
		// 2027-12-12, so company 1's 1095 is not used.
		execute("INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
				+ " (2, 'PLASTICLIFETIME', " + CURRENT + ", NULL, '365'), (2, 'SECTARDEBITO', " + CURRENT + ", 5000, NULL)");
		lote("2", 1);
		assertEquals(Timestamp.valueOf("2027-12-12 00:00:00"),
				value("SELECT FEXPIRACION FROM TTARJETAPLASTICOS WHERE CPERSONA_COMPANIA = 2 AND NUMEROTARJETA = '600995380500110'"));
	}

	@Test
	void plasticSolicitudeChainsFromTheCompanysOwnLastOrder() throws Exception {
		// Company 2's order is later and ends at 900, yet company 1's new order starts from 500,
		// its own last final number.
		execute("INSERT INTO TLOGSOLICITUDTARJETAS (CPERSONA_COMPANIA, FSOLICITUD, NUMEROTARJETAINICIAL, NUMEROTARJETAFINAL, TOTALTARJETAS) VALUES"
				+ " (1, TIMESTAMP '2026-12-10 09:00:00', '1', '500', 500), (2, TIMESTAMP '2026-12-11 09:00:00', '1', '900', 900)");
		assertEquals("0", code(run(request("MAN", "5303", "<field name=\"FSOLICITUD\">2026-12-12 09:30:00</field><field name=\"TTARJETAS\">300</field>"))));
		assertEquals("500", value("SELECT NUMEROTARJETAINICIAL FROM TLOGSOLICITUDTARJETAS WHERE TOTALTARJETAS = 300"));
	}

	@Test
	void plasticSolicitudeRecordsOneOrderADayChainedFromThePreviousOne() throws Exception {
		String order = "<field name=\"FSOLICITUD\">%s</field><field name=\"TTARJETAS\">500</field>";
		// With an empty log, the first order starts at 1, and a second order on the same day gets
		// TDD001.
		assertEquals("0", code(run(request("MAN", "5303", String.format(order, "2026-12-12 09:30:00")))));
		assertEquals("1", value("SELECT NUMEROTARJETAINICIAL FROM TLOGSOLICITUDTARJETAS WHERE TOTALTARJETAS = 500"));
		assertEquals("TDD001", code(run(request("MAN", "5303", String.format(order, "2026-12-12 15:00:00")))));
		// The next day's order starts from the previous one's final number, which it must have.
		assertEquals("TD004", code(run(request("MAN", "5303", String.format(order, "2026-12-13 09:30:00")))));
		// Gives the first order a final number, so the next day's order can chain from it.
		execute("UPDATE TLOGSOLICITUDTARJETAS SET NUMEROTARJETAFINAL = '500'");
		assertEquals("0", code(run(request("MAN", "5303", String.format(order, "2026-12-13 09:30:00")))));
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM TLOGSOLICITUDTARJETAS WHERE NUMEROTARJETAINICIAL IN ('1', '500')")).longValue());
	}

	@Test
	void debitCardNewCardsLoadsANewCardIntoStockWithItsQuotaAndExpiry() throws Exception {
		// The card number's trailing spaces are dropped, 400.00 becomes the ATM withdrawal quota,
		// and Tar_Vto 202912, read as year and month, gives expiry 2029-12-01.
		assertEquals("0", code(run(request("MAN", "5304",
				"<field name=\"Tar_New\">4000020  </field><field name=\"Tar_Cup\">400.00</field><field name=\"Tar_Vto\">202912</field>"))));
		assertEquals("04", value("SELECT CSUBSISTEMA FROM TTARJETASID WHERE NUMEROTARJETA = '4000020'"));
		assertEquals(0, new java.math.BigDecimal("400").compareTo((java.math.BigDecimal) value(
				"SELECT CUPORETIRO FROM TTARJETADEBITOCUPOS WHERE NUMEROTARJETA = '4000020' AND CCANAL = 'ATM' AND FHASTA = " + CURRENT)));
		assertEquals("ING", status("4000020"));
		assertEquals(Timestamp.valueOf("2029-12-01 00:00:00"), value("SELECT FEXPIRACION FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000020'"));
	}

	@Test
	void generatePlasticCardFileWritesTheManufacturingFileOfTheDate() throws Exception {
		// Three plastics are made on 2026-12-12, but 4000016 belongs to company 2. 4000013 keeps
		// its emission of 2026-12-10.
		execute("UPDATE TTARJETAPLASTICOS SET CESTATUSPLASTICO = 'FAB', FEMISION = DATE '2026-12-12' WHERE NUMEROTARJETA IN ('4000010', '4000011', '4000016')");
		Detail detail = run(request("MAN", "5305", "<field name=\"NAME\"/>"));
		// The answer is DIV257 even when the file is written, and its message ends in the file's
		// name.
		assertEquals("DIV257", code(detail));
		String file = (String) field(detail, "REPORTE");
		assertTrue(file.matches("LOGICCARD\\d{14}\\.csv") && detail.getResponse().getMessage().endsWith(file), file);
		// Only company 1's two plastics of that date appear, each as card, name and expiry
		// month/two-digit year.
		assertEquals("4000010,NAME ON THE PLASTIC NO 4000010,12/29\n4000011,NAME ON THE PLASTIC NO 4000011,12/29\n",
				new String(Files.readAllBytes(Paths.get("target/reports-out", file)), StandardCharsets.UTF_8));
	}

	@Test
	void theBgReportAnswersFixedWidthText() throws Exception {
		// 4000016 is SAD but belongs to company 2, so only company 1's SAD plastic 4000014 is
		// listed.
		execute("UPDATE TTARJETAPLASTICOS SET CESTATUSPLASTICO = 'SAD' WHERE NUMEROTARJETA = '4000016'");
		Detail detail = run(request("REP", "5306", "<field name=\"NAME\">BGCARD</field>"));
		assertEquals("0", code(detail));
		assertEquals("txt", field(detail, "TYPE"));
		// The Base64 txt starts with a header of company code 001 and account 1001, then the
		// padded company name without its comma. It ends with one line of card, padded name and
		// expiry as YYMM (2912).
		assertEquals("0011001       COOPERATIVA ANDINA DEL SUR S.A.       \n4000014            NAME ON THE PLASTIC NO 40000142912\n",
				new String(Base64.getDecoder().decode((String) field(detail, "REPORTE")), StandardCharsets.UTF_8));
	}
}
