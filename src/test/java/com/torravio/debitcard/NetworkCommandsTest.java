/*
 * Drives the network transactions of subsystem 16 (the switch message 5100, the ATM withdrawal
 * 5101, card checks 5102, account assignment 5110, transfers 5120 and 5121, and purchases 5130 and
 * 5131) through run, then checks response fields, codes and database rows. Before each test,
 * bank() seeds account 1011 (savings, 500), account 1012 (current, 100) and account 9001 (100000,
 * named by the NOSTROTD parameter), card 4000011 linked to 1011 and 1012, per-channel quotas (ATM
 * 300, BNT 200, MDN purchases 500), posting items and one tariff. The helpers build request XML
 * strings and read single values back with SQL. Steps inside a test depend on their order, because
 * each one sees the balances, quotas and counters left by the ones before it.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

/**
 * The commands of part C (the network switch, the stand-in and the channel checks), each through
 * the processor as the start runs a request.
 */
class NetworkCommandsTest {

	/**
	 * Far-future FHASTA given to every seeded row, so no seeded row has expired by the requests'
	 * accounting date of 2026-12-12.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * attributes is spliced raw inside the opening tag, so it must be empty or start with a space,
	 * as the reverse attributes of the interbank tests do.
	 */
	static String request(String transaction, String channel, String message, String attributes, String body) {
		return "<detail type=\"MAN\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\" user=\"USR\""
				+ " channel=\"" + channel + "\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"" + message + "\""
				+ attributes + ">" + body + "</detail>";
	}

	/**
	 * Reads the arguments as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
	 * on the last name, and values are appended without escaping.
	 */
	static String fields(String... nameValues) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append("<field name=\"").append(nameValues[i]).append("\">").append(nameValues[i + 1]).append("</field>");
		}
		return body.toString();
	}

	/** A message of the switch for 40.00 of card 4000011; the trace number makes it another message. */
	static Detail jtm(String message, String card, String trace, String causal, String type) throws Exception {
		// AMOUNT 4000 comes out as 40.00: the first test expects account 1011 to go from 500 to
		// 460.00.
		return run(request("5100", "POS", message, "", fields("CARD", card, "AMOUNT", "4000", "REFERENCE", "000123", "TRACEAUDITNUMBER",
				trace, "AINSTITUTIONICODE", "0001", "CARDATERMINALI", "POS00042", "NETWORKSETTLEMENTDATE", "1212", "CAUSAL", causal,
				"MESSAGETYPE", type, "NET", "1")));
	}

	/**
	 * Sends 60 from card 4000011 on ATM. secuence identifies the operation: a repeat with the same
	 * secuence is refused, and a reversal (message 420 or 421) names the withdrawal by it.
	 */
	static Detail standIn(String message, String secuence, String causal, String type) throws Exception {
		return run(request("5101", "ATM", message, "", fields("CARD", "4000011", "AMMOUNT", "60", "SECUENCE", secuence, "CAUSAL", causal,
				"MESSAGE", type, "NET", "1")));
	}

	/**
	 * Every check runs under message id V1, so results are compared by code and quota only.
	 */
	static Detail checks(String card, String amount) throws Exception {
		return run(request("5102", "ATM", "V1", "", fields("CARD", card, "AMMOUNT", amount)));
	}

	/**
	 * Record numbers start at 0 and RUBRO at 1, so financial("1011", "25", "1011", "25") gives
	 * records 0 and 1 with RUBRO 1 and 2. A null account leaves CUENTA out, for the command to
	 * fill it.
	 */
	static String financial(String... accountValues) {
		StringBuilder table = new StringBuilder("<table name=\"FINANCIERO\" financial=\"true\">");
		for (int i = 0; i < accountValues.length; i += 2) {
			table.append("<record number=\"").append(i / 2).append("\"><field name=\"RUBRO\">").append(i / 2 + 1).append("</field>")
					.append(accountValues[i] == null ? "" : "<field name=\"CUENTA\">" + accountValues[i] + "</field>")
					.append("<field name=\"VALOR\">").append(accountValues[i + 1]).append("</field></record>");
		}
		return table.append("</table>").toString();
	}

	/**
	 * cents is in hundredths: 15000 takes 150 off the quota of 200. more appends extra field pairs
	 * after the fixed ones.
	 */
	static Detail interbank(String message, String attributes, String cents, String... more) throws Exception {
		return run(request("5121", "BNT", message, attributes, fields("CUENTA", "1011", "NUMEROTARJETA", "4000011", "PAN", "4000011",
				"CODIGOCAJERO", "0777", "REDDEORIGEN", "001", "FECHATRANSACCION", "20261212", "VALORTRANSFERENCIA", cents,
				"MENSAJEREVERSO", "Q2") + fields(more)));
	}

	static Detail purchase(String message, String amount) throws Exception {
		return run(request("5130", "MDN", message, "", fields("PAN", "4000011", "CUENTA", "1011", "FTRANSACCION", "2026-12-12 10:30:00")
				+ financial("1011", amount)));
	}

	/**
	 * Compares with compareTo, so scale is ignored: "500" equals a BigDecimal 500.00 or an Integer
	 * 500.
	 */
	static void amount(String expected, Object actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
	}

	static Object balance(String account) throws Exception {
		return value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '" + account + "'");
	}

	static Object quota(String channel, String column) throws Exception {
		return value("SELECT " + column + " FROM TTARJETACONTROLCUPOS WHERE CCANAL = '" + channel + "'");
	}

	/**
	 * Counts every movement row; tests use it to show that a refused or query-only request posted
	 * nothing.
	 */
	static long movements() throws Exception {
		return ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS")).longValue();
	}

	/**
	 * Card 4000011's principal 1011 allows withdrawals only, while 1012 allows both. Plastics
	 * 4000012 (BDB) and 4000013 (ING) give the refusal cases. The card's TRANSACCIONESSINCOSTO
	 * starts at 2 and its service allows 3. The only tariff, on 5150 rubro 1 for ATM, has a
	 * COBROMAXIMO of 1.
	 */
	@BeforeEach
	void bank() throws Exception {
		rows("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA, CGRUPOPRODUCTO,"
				+ " CPRODUCTO, CSUCURSAL, COFICINA, CUENTAANTERIOR) VALUES ('1011', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04', 'AH', 'AHO', 1, 1,"
				+ " '0000001011'), ('1012', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04', 'CC', 'CTE', 1, 1, '0000001012'),"
				+ " ('9001', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04', 'CC', 'CTE', 1, 1, NULL)",
				"INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) VALUES ('1011', 1, 500, 0, 0),"
						+ " ('1012', 1, 100, 0, 0), ('9001', 1, 100000, 0, 0)",
				"INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2)",
				"INSERT INTO TPRODUCTOSVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, LIBRETA) VALUES"
						+ " (1, '04', 'AH', 'AHO', " + CURRENT + ", '0', '1'), (1, '04', 'CC', 'CTE', " + CURRENT + ", '1', '0')",
				"INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'NOSTROTD', " + CURRENT
						+ ", '9001')",
				"INSERT INTO TSERVICIOSPRODUCTO (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CSERVICIO, FHASTA)"
						+ " VALUES (1, '04', 'AH', 'AHO', 1, " + CURRENT + ")",
				"INSERT INTO TSERVICIOSTARJETA (CSERVICIO, FHASTA, TRANSACCIONESSINCOSTO) VALUES (1, " + CURRENT + ", 3)",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, TRANSACCIONESSINCOSTO) VALUES (1, '4000011', " + CURRENT + ", 2),"
						+ " (1, '4000012', " + CURRENT + ", 0), (1, '4000013', " + CURRENT + ", 0)",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL, RETIROS, COMPRAS) VALUES"
						+ " ('1011', 1, " + CURRENT + ", '4000011', '1', '1', '0'), ('1012', 1, " + CURRENT + ", '4000011', '0', '1', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES"
						+ " (1, " + CURRENT + ", '4000011', 1, 'NOR'), (1, " + CURRENT + ", '4000012', 1, 'BDB'), (1, " + CURRENT + ", '4000013', 1, 'ING')",
				"INSERT INTO TTARJETADEBITOCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCANAL, FHASTA, CUPORETIRO, CUPOCOMPRAS) VALUES"
						+ " (1, '4000011', 'ATM', " + CURRENT + ", 300, NULL), (1, '4000011', 'BNT', " + CURRENT + ", 200, NULL),"
						+ " (1, '4000011', 'MDN', " + CURRENT + ", NULL, 500)",
				"INSERT INTO TTARJETACONTROLCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCUENTA, CCANAL, ORIGENDESTINO, SALDOCUPORETIRO, SALDOCUPOCOMPRAS)"
						+ " VALUES (1, '4000011', '1011', 'ATM', 'N', 300, NULL), (1, '4000011', '1011', 'BNT', 'N', 200, NULL),"
						+ " (1, '4000011', '1011', 'MDN', 'N', NULL, 500)",
				"INSERT INTO TEVENTOSSUBSISTEMATRANSACCION (CPERSONA_COMPANIA, CSUBSISTEMA, CEVENTO, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
						+ " VERSIONTRANSACCION, RUBRO) VALUES (1, '16', 'TDLOCALRETIREMENT', " + CURRENT + ", '16', '5150', '01', 2),"
						+ " (1, '16', 'TDLOCALPURCHASE', " + CURRENT + ", '16', '5151', '01', 2), (1, '04', 'DEBITCARD_EXT', " + CURRENT
						+ ", '16', '5152', '01', 1)",
				"INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE, RUBRO_PAR)"
						+ " VALUES ('16', '5150', '01', 1, " + CURRENT + ", 'D', '4', NULL), ('16', '5150', '01', 2, " + CURRENT + ", 'D', '1', 3),"
						+ " ('16', '5150', '01', 3, " + CURRENT + ", 'C', '1', NULL), ('16', '5151', '01', 2, " + CURRENT + ", 'D', '1', 3),"
						+ " ('16', '5151', '01', 3, " + CURRENT + ", 'C', '1', NULL), ('16', '5152', '01', 1, " + CURRENT + ", 'D', '1', NULL),"
						+ " ('16', '5110', '01', 1, " + CURRENT + ", 'D', '1', NULL), ('16', '5120', '01', 1, " + CURRENT + ", 'D', '1', NULL),"
						+ " ('16', '5120', '01', 2, " + CURRENT + ", 'C', '1', NULL), ('16', '5130', '01', 1, " + CURRENT + ", 'D', '1', NULL),"
						+ " ('16', '5131', '01', 1, " + CURRENT + ", 'C', '1', NULL)",
				"INSERT INTO TTARIFAS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCANAL, FHASTA, COMANDOTARIFA, COBROMAXIMO) VALUES"
						+ " ('16', '5150', '01', 1, 'ATM', " + CURRENT + ", 'com.torravio.debitcard.command.tariff.ObtainTariffDebitCard', 1)");
	}

	@Test
	void jtmProcessPostsAMessageOnceAndItsReversalGivesTheMoneyBack() throws Exception {
		// 500 - 40.00 = 460.00 on 1011, and 9001 gains 40 to reach 100040.
		Detail purchase = jtm("J1", "4000011", "556677", "00", "1200");
		assertEquals("1", field(purchase, "ISPROCESS"));
		assertEquals("460.00", field(purchase, "AMMOUNT1"));
		assertEquals("460.00", field(purchase, "AMMOUNT2"));
		amount("100040", balance("9001"));
		// Resending J1 is refused with ISPROCESS 0.
		assertEquals("0", field(jtm("J1", "4000011", "556677", "00", "1200"), "ISPROCESS"));
		// The 1400 for trace 556677 puts 1011 back to 500.00. J4 repeats it under a new message id
		// and is still refused, so 9001 ends at 100000.
		assertEquals("500.00", field(jtm("J2", "4000011", "556677", "00", "1400"), "AMMOUNT1"));
		assertEquals("0", field(jtm("J4", "4000011", "556677", "00", "1400"), "ISPROCESS"));
		amount("100000", balance("9001"));
		// Card 4000099 is not seeded, which gives TDD002.
		assertEquals("TDD002", code(jtm("J3", "4000099", "556678", "00", "1200")));
	}

	@Test
	void jtmProcessSwapsTheSidesOfACancellationButNotOfItsReversal() throws Exception {
		// With causal 20 and no earlier 1200 to reverse, the 1410 is not processed.
		assertEquals("0", field(jtm("J1", "4000011", "556677", "20", "1410"), "ISPROCESS"));
		// The cancellation credits 1011 instead of debiting it: 500 + 40.00 = 540.00. The
		// following 1410 debits it back to 500.00.
		assertEquals("540.00", field(jtm("J2", "4000011", "556677", "20", "1200"), "AMMOUNT1"));
		assertEquals("500.00", field(jtm("J3", "4000011", "556677", "20", "1410"), "AMMOUNT1"));
		// The 4 rows come from the two processed messages alone, since the first 1410 was refused.
		assertEquals(4L, movements());
	}

	@Test
	void standInProcessChargesItsCommissionOnceTheFreeUsesOfTheMonthAreSpent() throws Exception {
		// The counter is at 2 of 3, so this withdrawal is free: 500 - 60 = 440, and the counter
		// reaches 3.
		Detail free = standIn("S1", "700001", "01", "200");
		assertEquals("0", field(free, "AMMOUNT3"));
		assertEquals("440", field(free, "AMMOUNT1"));
		assertEquals(3, value("SELECT TRANSACCIONESSINCOSTO FROM TTARJETAS WHERE NUMEROTARJETA = '4000011'"));
		// With the free uses spent, a fee of 1, matching the tariff's COBROMAXIMO, is added: 440 -
		// 60 - 1 = 379.
		Detail charged = standIn("S2", "700002", "01", "200");
		assertEquals("1", field(charged, "AMMOUNT3"));
		assertEquals("379", field(charged, "AMMOUNT2"));
		// Reusing secuence 700002 under a new message id is refused; it still reports the fee and
		// leaves the balance at 379.
		Detail again = standIn("S3", "700002", "01", "200");
		assertEquals("0", field(again, "ISPROCESS"));
		assertEquals("1", field(again, "AMMOUNT3"));
		amount("379", balance("1011"));
	}

	@Test
	void standInProcessPostsAnAnnulmentOnceAndItsReversalOnce() throws Exception {
		// Configures causal 20 through the debitcard properties. One key names TDLOCALPURCHASE and
		// the NOSTROTD parameter, and the other turns the commission off.
		PropertiesHandler.getConfig("debitcard").setProperty("20.1.false", "TDLOCALPURCHASE,NOSTROTD");
		PropertiesHandler.getConfig("debitcard").setProperty("20.comision", "false");
		// The annulment credits 60: 500 + 60 = 560. Repeating secuence 700001 is refused.
		assertEquals("560", field(standIn("S1", "700001", "20", "200"), "AMMOUNT1"));
		assertEquals("0", field(standIn("S2", "700001", "20", "200"), "ISPROCESS"));
		// Message 420 reverses the annulment back to 500, and a second 420 for the same secuence
		// is refused.
		assertEquals("500", field(standIn("S3", "700001", "20", "420"), "AMMOUNT1"));
		assertEquals("0", field(standIn("S4", "700001", "20", "420"), "ISPROCESS"));
		amount("500", balance("1011"));
	}

	@Test
	void standInProcessTakesTheFeeOfAReversalFromThePreviousAccountingDate() throws Exception {
		// Setting the counter to 3 leaves no free use. An accounting date row for 2026-12-11 is
		// also added.
		execute("UPDATE TTARJETAS SET TRANSACCIONESSINCOSTO = 3", "INSERT INTO TFECHASCONTABLES (CPERSONA_COMPANIA, CSUCURSAL, FHASTA,"
				+ " FCONTABLE) VALUES (1, 1, TIMESTAMP '2026-12-11 23:59:59', DATE '2026-12-11')");
		// The same withdrawal, sent with accounting date 2026-12-11, pays the fee of 1.
		assertEquals("1", field(run(request("5101", "ATM", "S1", "", fields("CARD", "4000011", "AMMOUNT", "60", "SECUENCE", "700001",
				"CAUSAL", "01", "MESSAGE", "200", "NET", "1")).replace("2026-12-12", "2026-12-11")), "AMMOUNT3"));
		// The reversal, sent on 2026-12-12, reports the same fee of 1, taken from the earlier
		// date.
		assertEquals("1", field(standIn("S2", "700001", "01", "420"), "AMMOUNT3"));
	}

	@Test
	void standInProcessAnswersABalanceQueryWithoutPosting() throws Exception {
		// Causal 32 answers as a query. The fee it reports as 1 leaves no movement rows behind.
		Detail query = standIn("S1", "700001", "32", "200");
		assertEquals("1", field(query, "ISQUERY"));
		assertEquals("1", field(query, "AMMOUNT3"));
		assertEquals("0", field(query, "AMMOUNT1"));
		assertEquals(0L, movements());
	}

	@Test
	void standInProcessReversalUndoesTheWithdrawalItsFeeAndItsFreeUse() throws Exception {
		// S1 is free (440) and S2 pays the fee (379), which leaves the counter at 3.
		standIn("S1", "700001", "01", "200");
		standIn("S2", "700002", "01", "200");
		// Reversing 700002 with 420 returns the 60 and its fee: 379 + 61 = 440.
		assertEquals("1", field(standIn("S3", "700002", "01", "420"), "AMMOUNT3"));
		amount("440", balance("1011"));
		// Message 421 reverses the free withdrawal 700001, back to 500, and returns the free use:
		// the counter drops from 3 to 2.
		assertEquals("500", field(standIn("S4", "700001", "01", "421"), "AMMOUNT1"));
		assertEquals(2, value("SELECT TRANSACCIONESSINCOSTO FROM TTARJETAS WHERE NUMEROTARJETA = '4000011'"));
		// A 420 for the already reversed 700001 is refused, and 9001 is back at its seeded 100000.
		assertEquals("0", field(standIn("S5", "700001", "01", "420"), "ISPROCESS"));
		amount("100000", balance("9001"));
	}

	@Test
	void validateCommandsLetANormalCardWithinItsQuotaThrough() throws Exception {
		// A NOR plastic within the ATM quota of 300 passes and takes 100 from the day's balance.
		assertEquals("0", code(checks("4000011", "100")));
		amount("200", quota("ATM", "SALDOCUPORETIRO"));
		// The unknown card, the BDB plastic and the ING plastic each give their own code.
		assertEquals("DVI118", code(checks("4000099", "100")));
		assertEquals("DVI252", code(checks("4000012", "100")));
		assertEquals("TDD008", code(checks("4000013", "100")));
		// 301 exceeds the quota of 300, and 250 exceeds the 200 left. Both answer an empty code
		// and leave the balance at 200.
		assertEquals("", code(checks("4000011", "301")));
		assertEquals("", code(checks("4000011", "250")));
		amount("200", quota("ATM", "SALDOCUPORETIRO"));
	}

	@Test
	void validateMaxQuotaStartsANewDayFromTheFullQuota() throws Exception {
		// The last use was on an earlier day and only 10 was left, so the check restarts from the
		// full 300: 300 - 100 = 200.
		execute("UPDATE TTARJETACONTROLCUPOS SET SALDOCUPORETIRO = 10, FULTIMOUSO = DATE '2026-01-01' WHERE CCANAL = 'ATM'");
		assertEquals("0", code(checks("4000011", "100")));
		amount("200", quota("ATM", "SALDOCUPORETIRO"));
	}

	@Test
	void validateMaxQuotaTakesTheChannelsDefaultQuotaForACardWithoutItsOwn() throws Exception {
		// Removes the card's own ATM quota and links the card through TTARJETASID to service 1,
		// whose currency row gives ATM a quota of 150.
		execute("DELETE FROM TTARJETADEBITOCUPOS WHERE CCANAL = 'ATM'", "INSERT INTO TTARJETASID (CPERSONA_COMPANIA, NUMEROTARJETA, CSUBSISTEMA,"
				+ " CSERVICIO) VALUES (1, '4000011', '04', 1)", "INSERT INTO TTARJETADEBITOMONEDAS (CPERSONA_COMPANIA, CSUBSISTEMA, CSERVICIO,"
				+ " CTIPOBANCA, ORIGENDESTINO, CMONEDA, CCANAL, FHASTA, CUPORETIRO) VALUES (1, '04', 1, '1', 'N', 'USD', 'ATM', " + CURRENT + ", 150)");
		// 200 is over 150 and gets an empty code. 100 passes and leaves 150 - 100 = 50, not 300 -
		// 100 from the stored row.
		assertEquals("", code(checks("4000011", "200")));
		assertEquals("0", code(checks("4000011", "100")));
		amount("50", quota("ATM", "SALDOCUPORETIRO"));
	}

	@Test
	void assignAccountToCardPostsOnThePrincipalAccountWhatItsLinkAllows() throws Exception {
		// With no CUENTA in the record, the command fills the principal account 1011 and its
		// currency USD, and RET posts 500 - 20 = 480.
		Detail detail = run(request("5110", "ATM", "A1", "", fields("CARDNUMBER", "4000011", "TRANSACTIONTYPE", "RET") + financial(null, "20")));
		assertEquals("USD", detail.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName("MONEDACUENTA").getValue());
		amount("480", balance("1011"));
		// COM is refused, as the 1011 link has COMPRAS '0'.
		assertEquals("NOPURCHASE", code(run(request("5110", "ATM", "A2", "", fields("CARDNUMBER", "4000011", "TRANSACTIONTYPE", "COM")
				+ financial(null, "20")))));
	}

	@Test
	void banInterTransferencesCreditsTheCardsAccountOfTheOtherKind() throws Exception {
		// From the savings account 1011 (AHO), the credit goes to the card's other account, the
		// current 1012: 100 + 25 = 125.
		Detail detail = run(request("5120", "BNT", "B1", "", fields("CUENTA", "1011", "PAN", "4000011", "TIPOCUENTA", "AHO")
				+ financial("1011", "25", "1011", "25")));
		assertEquals("1012", detail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO").findRecordByNumber(0).findFieldByName("CCUENTA_CREDITO")
				.getValue());
		amount("125", balance("1012"));
		// Card 4000099 is unknown, which gives DVI118.
		assertEquals("DVI118", code(run(request("5120", "BNT", "B2", "", fields("CUENTA", "1011", "PAN", "4000099", "TIPOCUENTA", "AHO")
				+ financial("1011", "25", "1011", "25")))));
	}

	@Test
	void validateMaxQuotaDebitTakesThePostedWithdrawalFromTheDayAndItsReversalGivesItBack() throws Exception {
		// 25000 hundredths is 250, over the BNT quota of 200. The result is DVI250, and nothing is
		// posted.
		assertEquals("DVI250", code(interbank("Q1", "", "25000")));
		assertEquals(0L, movements());
		// 150 passes and leaves 200 - 150 = 50. The next 100 exceeds those 50 and gives DVI251.
		assertEquals("0", code(interbank("Q2", "", "15000")));
		amount("50", quota("BNT", "SALDOCUPORETIRO"));
		assertEquals("DVI251", code(interbank("Q3", "", "10000")));
		// Reversing Q2 returns both the 150 of quota and the money, so 1011 is back at 500.
		interbank("Q4", " reverse=\"1\" messageidreverse=\"Q2\"", "15000");
		amount("200", quota("BNT", "SALDOCUPORETIRO"));
		amount("500", balance("1011"));
	}

	@Test
	void validateMaxQuotaDebitWithoutADailyBalanceRowChecksTheQuotaOnly() throws Exception {
		// Without the BNT control row, only the quota of 200 is checked. So 150 passes, its
		// reversal passes too, and 1011 ends at 500.
		execute("DELETE FROM TTARJETACONTROLCUPOS WHERE CCANAL = 'BNT'");
		assertEquals("0", code(interbank("Q2", "", "15000", "IDTRANSACCIONORIGINAL", "Q0")));
		assertEquals("0", code(interbank("Q4", " reverse=\"1\" messageidreverse=\"Q2\"", "15000")));
		amount("500", balance("1011"));
	}

	@Test
	void medianetPurchasesTakeTheDaysBalanceAndACancellationGivesItBack() throws Exception {
		// 600 exceeds the MDN purchase quota of 500 (DVI253). 300 passes and leaves 200. 250
		// exceeds that (DVI254).
		assertEquals("DVI253", code(purchase("M1", "600")));
		assertEquals("0", code(purchase("M2", "300")));
		assertEquals("DVI254", code(purchase("M3", "250")));
		amount("200", quota("MDN", "SALDOCUPOCOMPRAS"));
		// The 5131 cancellation of 300 restores the day's purchase balance to 500 and account 1011
		// to 500.
		run(request("5131", "MDN", "M4", "", fields("PAN", "4000011", "CUENTA", "1011", "MONTO", "300") + financial("1011", "300")));
		amount("500", quota("MDN", "SALDOCUPOCOMPRAS"));
		amount("500", balance("1011"));
		// Without the MDN control row, a cancellation still answers code 0.
		execute("DELETE FROM TTARJETACONTROLCUPOS WHERE CCANAL = 'MDN'");
		assertEquals("0", code(run(request("5131", "MDN", "M5", "", fields("PAN", "4000011", "CUENTA", "1011", "MONTO", "300")
				+ financial("1011", "300")))));
	}
}
