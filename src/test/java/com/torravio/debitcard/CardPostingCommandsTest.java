/*
 * Tests the ATM and card-charge transactions of subsystem 16 by sending XML requests through run
 * and checking the returned fields, the balance of account 1001, quota balances and plastic
 * statuses. bank() seeds account 1001 in USD with a book balance of 150. It links three cards in
 * different plastic states (4000001 NOR, 4000002 BDB, 4000003 ING), gives 4000001 an ATM quota and
 * control balance of 300, and defines the items and tariffs of transactions 5001, 5002, 7005, 7010
 * and 7011. request and atm build the messages, amount compares numbers by value, and balance and
 * plastic read the results back.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * The commands of part B (the ATM chain, the card charges, the block and its revert), each through
 * the processor as the start runs a request.
 */
class CardPostingCommandsTest {

	/**
	 * The FHASTA of every current row the tests insert, and the filter plastic() uses to read one
	 * back.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * A quoted SQL literal, stored as COMANDOTARIFA only on item 2 of transaction 5001. Every
	 * other tariff row has a NULL command and a fixed COBROMAXIMO.
	 */
	static final String OBTAIN_TARIFF = "'com.torravio.debitcard.command.tariff.ObtainTariffDebitCard'";

	/**
	 * attributes goes straight into the start tag, so it must be empty or begin with a space, as
	 * in " reverse=\"1\"". The channel is ATM and the message id varies per call.
	 */
	static String request(String transaction, String message, String attributes, String body) {
		return "<detail type=\"MAN\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\" user=\"USR\""
				+ " channel=\"ATM\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"" + message + "\"" + attributes + ">"
				+ body + "</detail>";
	}

	/** An ATM message of the card for the amount in cents. */
	static String atm(String transaction, String message, String attributes, String card, String cents) {
		// The card number is sent both as NUMEROTARJETA and as NTARJETA. The date is compact
		// (20261212), and the amount is in cents, so 10000 stands for 100 once normalised.
		return request(transaction, message, attributes, "<field name=\"CUENTA\">1001</field><field name=\"NUMEROTARJETA\">" + card
				+ "</field><field name=\"NTARJETA\">" + card + "</field><field name=\"CODIGOCAJERO\">0001</field>"
				+ "<field name=\"REDDEORIGEN\">001</field><field name=\"FECHATRANSACCION\">20261212</field>"
				+ "<field name=\"VALORTRANSFERENCIA\">" + cents + "</field><field name=\"MENSAJEREVERSO\">A1</field>");
	}

	static void amount(String expected, Object actual) {
		// compareTo ignores scale, so "100" matches 100.00. A null actual becomes "null", which
		// new BigDecimal rejects with NumberFormatException.
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
	}

	static Object balance() throws Exception {
		return value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '1001'");
	}

	static Object plastic(String card) throws Exception {
		return value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '" + card + "' AND FHASTA = " + CURRENT);
	}

	@BeforeEach
	void bank() throws Exception {
		// 4000001 is the only card with a quota, a control balance and a TTARJETAS row. 5001 has
		// two debit items, 1 and 2. Items 34 of 7010 and 7011 carry CUENTAPORCOBRAR values 1 and
		// 2. The tariffs fixed here are 0.35 for 5002, 2.50 for 7005 and 5 for 7010; 5001's fee
		// comes from the tariff command.
		rows("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA, CGRUPOPRODUCTO,"
				+ " CPRODUCTO, CUENTAANTERIOR) VALUES ('1001', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04', 'AH', 'AHO', '0000001001')",
				"INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) VALUES ('1001', 1, 150, 0, 0)",
				"INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2)",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL, CADUCAR) VALUES"
						+ " ('1001', 1, " + CURRENT + ", '4000001', '1', '0'), ('1001', 1, " + CURRENT + ", '4000002', '0', '0'),"
						+ " ('1001', 1, " + CURRENT + ", '4000003', '1', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, VERSIONCONTROL) VALUES"
						+ " (1, " + CURRENT + ", '4000001', 1, 'NOR', 0),"
						+ " (1, " + CURRENT + ", '4000002', 1, 'BDB', 0), (1, " + CURRENT + ", '4000003', 1, 'ING', 0)",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, TRANSACCIONESSINCOSTO) VALUES (1, '4000001', " + CURRENT + ", 0)",
				"INSERT INTO TSERVICIOSPRODUCTO (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CSERVICIO, FHASTA)"
						+ " VALUES (1, '04', 'AH', 'AHO', 1, " + CURRENT + ")",
				"INSERT INTO TSERVICIOSTARJETA (CSERVICIO, FHASTA, TRANSACCIONESSINCOSTO) VALUES (1, " + CURRENT + ", 3)",
				"INSERT INTO TTARJETADEBITOCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCANAL, FHASTA, CUPORETIRO) VALUES (1, '4000001', 'ATM', "
						+ CURRENT + ", 300)",
				"INSERT INTO TTARJETACONTROLCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCUENTA, CCANAL, ORIGENDESTINO, SALDOCUPORETIRO)"
						+ " VALUES (1, '4000001', '1001', 'ATM', 'N', 300)",
				"INSERT INTO TDISPOSITIVOS (CDISPOSITIVO, CCANAL) VALUES ('ATM0001', 'ATM')",
				"INSERT INTO TEVENTOSSUBSISTEMATRANSACCION (CPERSONA_COMPANIA, CSUBSISTEMA, CEVENTO, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
						+ " VERSIONTRANSACCION, RUBRO) VALUES (1, '04', 'DEBITCARD_OWN', " + CURRENT + ", '16', '5001', '01', 1),"
						+ " (1, '04', 'DEBITCARD_COWN', " + CURRENT + ", '16', '5002', '01', 1)",
				"INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE,"
						+ " CUENTAPORCOBRAR) VALUES ('16', '5001', '01', 1, " + CURRENT + ", 'D', '1', NULL), ('16', '5001', '01', 2, " + CURRENT
						+ ", 'D', '4', NULL), ('16', '5002', '01', 1, " + CURRENT + ", 'D', '4', NULL), ('16', '7005', '01', 1, " + CURRENT
						+ ", 'D', '4', NULL), ('16', '7010', '01', 34, " + CURRENT + ", 'D', '4', '1'), ('16', '7011', '01', 34, " + CURRENT
						+ ", 'D', '4', '2')",
				"INSERT INTO TTARIFAS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCANAL, FHASTA, COMANDOTARIFA, PORCENTAJE, TASA, PLAZO,"
						+ " COBROMAXIMO) VALUES ('16', '5001', '01', 2, 'MAZ', " + CURRENT + ", " + OBTAIN_TARIFF + ", 1, NULL, NULL, 0.50),"
						+ " ('16', '5002', '01', 1, 'CMA', " + CURRENT + ", NULL, NULL, NULL, NULL, 0.35),"
						+ " ('16', '7005', '01', 1, 'ATM', " + CURRENT + ", NULL, NULL, NULL, NULL, 2.50),"
						+ " ('16', '7010', '01', 34, 'ATM', " + CURRENT + ", NULL, NULL, NULL, NULL, 5)");
	}

	@Test
	void fixFieldsDebitCardNormalisesTheAtmMessage() throws Exception {
		// Expected after normalisation: account 1001 copied to CUENTAFINANCIERO, network 001
		// rewritten as 007, the date as 2026-12-12, and 10000 cents as 100.
		Detail detail = run(atm("2200", "A1", "", "4000001", "10000"));
		assertEquals("1001", field(detail, "CUENTAFINANCIERO"));
		assertEquals("007", field(detail, "REDDEORIGEN"));
		assertEquals("2026-12-12", field(detail, "FTRANSACCION"));
		amount("100", field(detail, "VALORTRANSFERENCIA"));
	}

	@Test
	void validateQuotaDebitCardChecksThePlasticAndTheQuota() throws Exception {
		// 4000002's plastic is BDB, so it is refused with 062. 400.00 exceeds 4000001's 300 quota
		// and is refused with 065.
		assertEquals("062", field(run(atm("2200", "A1", "", "4000002", "1000")), "CODIGODERETORNO"));
		assertEquals("065", field(run(atm("2200", "A2", "", "4000001", "40000")), "CODIGODERETORNO"));
		run(atm("2200", "A3", "", "4000001", "2000"));
		// 2000 cents is 20.00, so the control balance drops from 300 to 280.
		amount("280", value("SELECT SALDOCUPORETIRO FROM TTARJETACONTROLCUPOS"));
	}

	@Test
	void executeFinancialDebitCardPostsTheWithdrawalAndItsReversal() throws Exception {
		Detail detail = run(atm("2200", "A1", "", "4000001", "10000"));
		assertEquals("000", field(detail, "CODIGODERETORNO"));
		// 150 minus the 100 withdrawal minus a 1% fee of 1.00 leaves 49.
		amount("49", field(detail, "SALDOTOTAL"));
		amount("49", field(detail, "SALDODISPONIBLE"));
		// Two movements under message A1, one for each of items 1 and 2 defined for 5001.
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'A1'")).longValue());
		// 60.00 exceeds the 49 left and is refused with 051.
		assertEquals("051", field(run(atm("2200", "A2", "", "4000001", "6000")), "CODIGODERETORNO"));
		// The reversal names the account by its old number; it gives back A1's 100 of the quota (A2's 60 stays taken).
		Detail reversal = run(atm("2200", "A3", " reverse=\"1\"", "4000001", "10000").replace(">1001<", ">0000001001<"));
		assertEquals("000", field(reversal, "CODIGODERETORNO"));
		// The reversal restores both the 100 and its 1.00 fee, bringing the balance back to 150.
		amount("150", field(reversal, "SALDOTOTAL"));
		amount("240", value("SELECT SALDOCUPORETIRO FROM TTARJETACONTROLCUPOS"));
	}

	@Test
	void executeFinancialDebitCardChargesAnInquiryItsTariff() throws Exception {
		// An inquiry of 0 cents runs as 2201 and is charged 5002's fixed 0.35, so 150 becomes
		// 149.65.
		Detail detail = run(atm("2201", "A1", "", "4000001", "0"));
		assertEquals("000", field(detail, "CODIGODERETORNO"));
		amount("149.65", field(detail, "SALDOTOTAL"));
	}

	@Test
	void obtainTariffDebitCardGivesPercentageRateOrMaximum() throws Exception {
		// Percentage 1 on 20.00 gives 0.20.
		amount("0.20", field(run(atm("2200", "A1", "", "4000001", "2000")), "COMISIONATH"));
		execute("UPDATE TTARIFAS SET PORCENTAJE = NULL, TASA = 18, PLAZO = 30 WHERE CTRANSACCION = '5001'");
		// With rate 18 over a term of 30: 20 × 18% × 30 / 360 = 0.30.
		amount("0.30", field(run(atm("2200", "A2", "", "4000001", "2000")), "COMISIONATH"));
		execute("UPDATE TTARIFAS SET TASA = NULL WHERE CTRANSACCION = '5001'");
		// With neither a percentage nor a rate, the fee is COBROMAXIMO, 0.50.
		amount("0.50", field(run(atm("2200", "A3", "", "4000001", "2000")), "COMISIONATH"));
		// Three withdrawals of 20 plus fees of 0.20, 0.30 and 0.50 come to 61, so 150 becomes 89.
		amount("89", balance());
	}

	@Test
	void applyFinancialDebitCardChargesTheEnteredPlasticsAccount() throws Exception {
		run(request("2202", "B1", "", ""));
		// 7005's fixed 2.50 is taken from 1001, the account of the ING plastic 4000003: 150 minus
		// 2.50 leaves 147.50.
		amount("147.50", balance());
	}

	@Test
	void applyFinancialDebitCardPassesOverAnEnteredPlasticWithoutAChargeableAccount() throws Exception {
		// 4000005 has no account link. 4000006 is linked to 1001 as principal but, unlike 4000003,
		// has no CADUCAR value.
		execute("INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO) VALUES (1, " + CURRENT
				+ ", '4000005', 1, 'ING'), (1, " + CURRENT + ", '4000006', 1, 'ING')", "INSERT INTO TTARJETACUENTASVISTA (CCUENTA,"
				+ " CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL) VALUES ('1001', 1, " + CURRENT + ", '4000006', '1')");
		run(request("2202", "B1", "", ""));
		// Still a single 2.50 charge, so the two added plastics are expected to leave the balance
		// alone.
		amount("147.50", balance());
	}

	@Test
	void blockDebitCardBlocksTheCardWhoseChargeIsOwed() throws Exception {
		// A balance of 2 cannot cover 7010's tariff of 5.
		execute("UPDATE TSALDOSCUENTA SET SALDOCONTABLE = 2");
		run(request("7010", "B1", "", "<field name=\"DOCUMENTO\">4000001</field><table name=\"FINANCIERO\" financial=\"true\">"
				+ "<record><field name=\"RUBRO\">34</field><field name=\"CUENTA\">1001</field></record></table>"));
		// The card named in DOCUMENTO is expected to be blocked. Of the 5 owed, 2 is paid and 3
		// stays receivable with no FCOBRO.
		assertEquals("BDB", plastic("4000001"));
		amount("3", value("SELECT VALOR FROM TCUENTASPORCOBRAR WHERE FCOBRO IS NULL"));
	}

	@Test
	void revertBlockedDebitCardRestoresTheStatusWhenTheDebtIsCollected() throws Exception {
		execute("UPDATE TSALDOSCUENTA SET SALDOCONTABLE = 2");
		run(request("7010", "B1", "", "<field name=\"DOCUMENTO\">4000001</field><table name=\"FINANCIERO\" financial=\"true\">"
				+ "<record><field name=\"RUBRO\">34</field><field name=\"CUENTA\">1001</field></record></table>"));
		// Restores funds so that 7011, with item 34 and CUENTAPORCOBRAR 2, can collect the debt.
		execute("UPDATE TSALDOSCUENTA SET SALDOCONTABLE = 150");
		run(request("7011", "B2", "", "<table name=\"FINANCIERO\" financial=\"true\">"
				+ "<record><field name=\"RUBRO\">34</field><field name=\"CUENTA\">1001</field></record></table>"));
		// Once the debt is collected, the plastic returns from BDB to NOR, and the 3 owed is
		// taken: 150 minus 3 leaves 147.
		assertEquals("NOR", plastic("4000001"));
		amount("147", balance());
	}

	@Test
	void debitCardLocksBlocksTheCardOfTheLine() throws Exception {
		// Trimmed and joined, the two padded fields spell 4000001, and that card's plastic is
		// expected to become BDB.
		run(request("2203", "B1", "", "<field name=\"Nov_Bin\">400000 </field><field name=\"Nov_CardJ\"> 1</field>"));
		assertEquals("BDB", plastic("4000001"));
	}
}
