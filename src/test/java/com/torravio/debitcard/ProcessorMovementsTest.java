/*
 * Drives card-processor requests through run() and checks answer codes, balances and TMOVIMIENTOS
 * rows. The requests are movement-file lines (transaction 5400), the VAT variant (5401) and the
 * routed-message query (5402). bank() seeds the state every test starts from: account 1001 holding
 * card 4000001, account 9001 named by the NOSTROTD parameter, and the event-to-item mappings that
 * decide which items a line posts. request() wraps each body in the same header with a fresh
 * message id from the shared counter. line() fills every movement field, so tests vary only card,
 * amounts, error, terminal, type, RED and name.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static com.torravio.debitcard.CardPostingCommandsTest.CURRENT;
import static com.torravio.debitcard.CardPostingCommandsTest.amount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * The commands of part F (the lines of the card processor's movements file and the query of a
 * routed message), each through the processor as the start runs a request.
 */
class ProcessorMovementsTest {

	/** The message id of the next request: each line of the file is a message of its own. */
	static int message;

	/**
	 * Header values stay fixed except type and transaction. The pre-increment makes the first id
	 * F1, then F2, and so on. The counter is static and never reset, so ids keep growing across
	 * all tests of the class instead of restarting per test.
	 */
	static String request(String type, String transaction, String body) {
		return "<detail type=\"" + type + "\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\""
				+ " user=\"USR\" channel=\"ATM\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"F" + ++message + "\">" + body
				+ "</detail>";
	}

	/** A line of the movements file: the card, amount and commission in cents, error code, terminal. */
	static Detail line(String card, String cents, String commission, String error, String terminal, String type, String red,
			String name) throws Exception {
		// Sends transaction 5400 as a MAN message carrying every movement field. SECUENCIA is
		// always 000123, so the first test can read that value back as the NUMEROCOMPROBANTE of
		// the posted rows.
		return run(request("MAN", "5400", "<field name=\"NTARJETA\">" + card + "</field><field name=\"MONTO\">" + cents
				+ "</field><field name=\"COMISION\">" + commission + "</field><field name=\"SECUENCIA\">000123</field>"
				+ "<field name=\"CERROR\">" + error + "</field><field name=\"NOMBRE_TERMINAL\">" + name + "</field>"
				+ "<field name=\"TIPO_TERMINAL\">" + terminal + "</field><field name=\"TIPO_TRANSACCION\">" + type
				+ "</field><field name=\"RED\">" + red + "</field>"));
	}

	/**
	 * Accounting balance (SALDOCONTABLE) of one account, found by its CCUENTA.
	 */
	static Object balance(String account) throws Exception {
		return value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '" + account + "'");
	}

	/**
	 * Counts every movement row, whatever its account or message, so each test may only expect the
	 * rows it caused itself.
	 */
	static long movements() throws Exception {
		return ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS")).longValue();
	}

	@BeforeEach
	void bank() throws Exception {
		// Seeds 1001 with a balance of 150 and 9001 with 0, and makes card 4000001 the principal
		// card of 1001 with one plastic in status ENT. Three events map to transaction 5410: two
		// to item 1 and TDINTRETIREMENT to item 3. TDLOCALDECLINED maps to 5411 item 1. In 5410,
		// items 1 and 3 are debits paired with credit item 2; 5411 item 1 is a debit with no pair,
		// so it posts a single row.
		rows("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA, CSUCURSAL,"
				+ " COFICINA) VALUES ('1001', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04', 1, 1), ('9001', 1, " + CURRENT
				+ ", 'USD', '002', 'NOR', '04', 1, 1)",
				"INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) VALUES ('1001', 1, 150, 0, 0),"
						+ " ('9001', 1, 0, 0, 0)",
				"INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'NOSTROTD', "
						+ CURRENT + ", '9001')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1001', 1, " + CURRENT
						+ ", '4000001', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT
						+ ", '4000001', 1, 'ENT')",
				"INSERT INTO TEVENTOSSUBSISTEMATRANSACCION (CPERSONA_COMPANIA, CSUBSISTEMA, CEVENTO, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
						+ " VERSIONTRANSACCION, RUBRO) VALUES (1, '16', 'TDLOCALRETIREMENT', " + CURRENT + ", '16', '5410', '01', 1),"
						+ " (1, '16', 'TDREDRETIREMENT', " + CURRENT + ", '16', '5410', '01', 1), (1, '16', 'TDINTRETIREMENT', " + CURRENT
						+ ", '16', '5410', '01', 3), (1, '16', 'TDLOCALDECLINED', " + CURRENT + ", '16', '5411', '01', 1)",
				"INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE, RUBRO_PAR)"
						+ " VALUES ('16', '5410', '01', 1, " + CURRENT + ", 'D', '1', 2), ('16', '5410', '01', 2, " + CURRENT + ", 'C', '1', NULL),"
						+ " ('16', '5410', '01', 3, " + CURRENT + ", 'D', '1', 2), ('16', '5411', '01', 1, " + CURRENT + ", 'D', '4', NULL)");
	}

	@Test
	void debitCardMovementsPostsALineToTheCardAndNostroAndStampsThePlastic() throws Exception {
		// A line of 2000 cents is 20.00, so 1001 drops from 150 to 130 and 9001 rises from 0 to
		// 20. Every posted row carries the file's sequence 000123, and the current plastic gets
		// FULTIMOUSOATM set.
		assertEquals("0", code(line("4000001", "2000", "0", "00", "0", "2", "4", "CAJERO AGENCIA CENTRO")));
		amount("130", balance("1001"));
		amount("20", balance("9001"));
		assertEquals("000123", value("SELECT DISTINCT NUMEROCOMPROBANTE FROM TMOVIMIENTOS"));
		assertNotNull(value("SELECT FULTIMOUSOATM FROM TTARJETAPLASTICOS WHERE FHASTA = " + CURRENT));
	}

	@Test
	void debitCardMovementsTellsAnInternationalTerminalByTheLastLettersOfItsName() throws Exception {
		// The two lines differ only in the last two letters of the terminal name, CO and US. They
		// land on different items of 5410: one movement on 1001 under item 1 and one under item 3,
		// each of 10.00.
		line("4000001", "1000", "0", "00", "0", "2", "3", "CAJERO AEROPUERTO BOGOTA    CO");
		line("4000001", "1000", "0", "00", "0", "2", "3", "CAJERO AEROPUERTO MIAMI     US");
		assertEquals(1L, value("SELECT COUNT(*) FROM TMOVIMIENTOS WHERE CCUENTA = '1001' AND RUBRO = 1"));
		assertEquals(1L, value("SELECT COUNT(*) FROM TMOVIMIENTOS WHERE CCUENTA = '1001' AND RUBRO = 3"));
	}

	@Test
	void debitCardMovementsRefusesAnUnmappedTypeAndAnUnknownCard() throws Exception {
		// Type 8 finds no mapping with RED 4 on terminal type 0, nor with RED 5 on terminal type
		// 1, so both lines answer TDD003. Card 4000009 was never seeded and answers TDD002.
		assertEquals("TDD003", code(line("4000001", "2000", "0", "00", "0", "8", "4", "CAJERO")));
		assertEquals("TDD003", code(line("4000001", "2000", "0", "00", "1", "8", "5", "POS")));
		assertEquals("TDD002", code(line("4000009", "2000", "0", "00", "0", "2", "4", "CAJERO")));
		// A zero amount is answered 0 even with the type refused just above. None of the four
		// lines writes a movement.
		assertEquals("0", code(line("4000001", "0", "0", "00", "0", "8", "4", "CAJERO")));
		assertEquals(0L, movements());
	}

	@Test
	void debitCardMovementsChargesTheCommissionOfADeclinedLineThatTheRuleKnows() throws Exception {
		// Error 51 with a 50-cent commission posts only the commission through 5411: 150 − 0.50 =
		// 149.50, on a single row.
		line("4000001", "2000", "50", "51", "0", "2", "4", "CAJERO");
		amount("149.50", balance("1001"));
		assertEquals("RECHAZO POR FONDOS INSUFICIENTES", value("SELECT DETALLE FROM TMOVIMIENTOS"));
		// Error 99 also carries a commission but is answered 0 and posts nothing, so the count
		// stays at the one row of the error-51 line.
		assertEquals("0", code(line("4000001", "2000", "50", "99", "0", "2", "4", "CAJERO")));
		assertEquals(1L, movements());
	}

	@Test
	void debitCardMovementsPostsNothingForADeclinedLineWithNoMappingNorCommission() throws Exception {
		// Error 51 with RED 5 and no commission has nothing to post: it is answered 0 with no
		// movement.
		assertEquals("0", code(line("4000001", "2000", "0", "51", "0", "2", "5", "CAJERO")));
		assertEquals(0L, movements());
	}

	/** As written it looks its mapping up with the type as the terminal, which no mapping has. */
	@Test
	void debitCardMovementsWithIvaFindsNoMappingForAVatLine() throws Exception {
		// Shared NPos_ fields of both requests below; only the card field differs between them.
		String vat = "<field name=\"NPos_Monto\">5000</field><field name=\"NPos_IVA\">12</field><field name=\"NPos_Cms\">112</field>"
				+ "<field name=\"NPos_Tran\">2</field>";
		// A seeded card gets TDD003 and an unseeded card TDD002, the same codes 5400 gives for an
		// unmapped type and an unknown card.
		assertEquals("TDD003", code(run(request("MAN", "5401", "<field name=\"NPos_TarJ\">4000001</field>" + vat))));
		assertEquals("TDD002", code(run(request("MAN", "5401", "<field name=\"NPos_TarJ\">4000009</field>" + vat))));
	}

	@Test
	void detailMoventAnswersTheFieldsOfTheRoutedMessage() throws Exception {
		// The stored frame holds 26 fields, each valued with its own name in lower case, so every
		// answered field can be traced back to the frame.
		StringBuilder frame = new StringBuilder("<detail type=\"MAN\">");
		for (String name : new String[] { "STIPOMSG", "SRESPUESTA", "STRANSAC", "SIMPORTE", "SMONEDA", "SFECHATRA", "SFECHACAP", "SPOSCOND",
				"SPOSMODO", "SFECHALOCAL", "SGIROESTAB", "SIDTERMINAL", "SCODACEPTAN", "SUBICACION", "SNROTARJETA", "SCLIENTE", "SCTAORIGEN",
				"SCTAESTADO", "SCTADESTINO", "SFECHAEXP", "SINSTADQUIR", "SINSTPROCES", "SINSTEMISORA", "SCOTIZACIONCOMPRA",
				"SCOTIZACIONVENTA", "SNROTRACE" }) {
			frame.append("<field name=\"").append(name).append("\">").append(name.toLowerCase()).append("</field>");
		}
		// Stored under id UBK000123. The query below pads that id with spaces and still finds it.
		execute("INSERT INTO TTRANSACCIONESRUTEADAS (CCANAL, IDTRANSACCION, TRAMA_DESTINO) VALUES ('UBK', 'UBK000123', '" + frame
				+ "</detail>')");
		// A read-only table with one record travels with the query.
		Detail detail = run(request("CON", "5402", "<field name=\"NUMEROMENSAJE\"> UBK000123 </field>"
				+ "<table name=\"TCONSULTAREPORTEPARAMETROS\" readonly=\"true\"><record><field name=\"X\">1</field></record></table>"));
		// The answer has one field more than the 26 of the frame, its values come from the frame,
		// and the read-only table comes back with no records.
		assertEquals(27, detail.getFields().size());
		assertEquals("stipomsg", field(detail, "STIPOMSG"));
		assertEquals("snrotrace", field(detail, "SNROTRACE"));
		assertEquals(0, detail.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().size());
	}
}
