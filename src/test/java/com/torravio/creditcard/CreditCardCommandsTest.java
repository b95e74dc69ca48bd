/*
 * Tests run whole XML requests through RequestProcessor and check the response code plus rows read
 * straight from the in-memory database. Every test starts from the same rows, because rows()
 * empties every table before the script reloads them. Helpers build the request envelope, field
 * lists and FINANCIERO tables, and read back the card's debt, an account's accounting balance and
 * the debit posted by one message id.
 */
package com.torravio.creditcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

/**
 * The credit-card commands of part I through the processor, on the rows of examples/i/rows.sql:
 * the card processor's procedures run on its stand-in (stubs/), card account 7001 of card
 * 5100000000000001 owing 800.00, savings account 2001000000001 with 500.00, 2001000000002 empty.
 */
class CreditCardCommandsTest {

	static final String CARD = "5100000000000001";

	/**
	 * Every request goes to subsystem 16 for company 2 on the same accounting date; only the type
	 * (MAN or CON), transaction, message id and body vary.
	 */
	static String request(String type, String transaction, String message, String body) {
		return "<detail type=\"" + type + "\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"2\" user=\"USR\""
				+ " channel=\"CAJ\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"" + message + "\">" + body + "</detail>";
	}

	/**
	 * Takes name and value pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
	 * last name.
	 */
	static String fields(String... namesAndValues) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append("<field name=\"").append(namesAndValues[i]).append("\">").append(namesAndValues[i + 1]).append("</field>");
		}
		return body.toString();
	}

	/**
	 * One record per value, numbered from 0 and all on card account 7001; the order matters to the
	 * teller payment, whose first record is the cash and whose second is the cheque.
	 */
	static String financial(String... values) {
		StringBuilder body = new StringBuilder("<table name=\"FINANCIERO\">");
		for (int i = 0; i < values.length; i++) {
			body.append("<record number=\"" + i + "\">" + fields("CUENTA", "7001", "VALOR", values[i]) + "</record>");
		}
		return body.append("</table>").toString();
	}

	/**
	 * Compares with compareTo, so scale is ignored ("1000" matches 1000.00); a null actual becomes
	 * "null" and fails with NumberFormatException.
	 */
	static void amount(String expected, Object actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
	}

	static Object owed() throws Exception {
		return value("SELECT SALDO FROM TCCUENTASTARJETA WHERE CUENTA = 7001");
	}

	static Object balance(String account) throws Exception {
		return value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '" + account + "'");
	}

	/**
	 * Only the debit side of the message's movements, and only the first row; null when that
	 * message posted no debit.
	 */
	static Object debited(String message) throws Exception {
		return value("SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = '" + message + "' AND DEBITOCREDITO = 'D'");
	}

	@BeforeEach
	void bank() throws Exception {
		rows("RUNSCRIPT FROM 'examples/i/rows.sql'");
	}

	@Test
	void aCashAdvanceRaisesWhatTheCardOwes() throws Exception {
		// 800.00 owed plus the 200.00 advance gives 1000.
		assertEquals("0", code(run(request("MAN", "5600", "I1", fields("DOCUMENTO", CARD) + financial("200.00")))));
		amount("1000", owed());
		assertEquals("AVANCE", value("SELECT TIPO FROM TCMOVIMIENTOSTARJETA"));
	}

	@Test
	void aCashAdvanceWithManyDigitsAndCentsKeepsItsCents() throws Exception {
		assertEquals("0", code(run(request("MAN", "5600", "I13", fields("DOCUMENTO", CARD) + financial("1234567.89")))));
		// 800.00 plus 1234567.89 gives 1235367.89, cents included.
		amount("1235367.89", owed());
	}

	@Test
	void aLotePaymentDebitsTheCashAccountUpToItsBalanceAndPaysTheCard() throws Exception {
		String lote = fields("CUENTA_CREDITO", "7001", "MONTO", "150.00", "CUENTA_EFECTIVO", "2001000000001");
		assertEquals("0", code(run(request("MAN", "5601", "I2", lote))));
		amount("150", debited("I2"));
		amount("650", owed());
		// After the first payment the account holds 350.00, so a request for 600.00 debits only
		// 350 and the debt falls from 650 to 300.
		assertEquals("0", code(run(request("MAN", "5601", "I3", lote.replace("150.00", "600.00")))));
		amount("350", debited("I3"));
		amount("300", owed());
		// The account is left at 0.00: no funds.
		assertEquals("LOT006", code(run(request("MAN", "5601", "I4", lote))));
		assertEquals("LOT006", code(run(request("MAN", "5601", "I5", lote.replace("2001000000001", "2001000000002")))));
	}

	@Test
	void anOverdrawnCashAccountAnswersLOT006AndPaysNothing() throws Exception {
		// 600.00 of the 500.00 held: the available balance is -100.00.
		execute("UPDATE TSALDOSCUENTA SET SALDOBLOQUEADO = 600 WHERE CCUENTA = '2001000000001'");
		String lote = fields("CUENTA_CREDITO", "7001", "MONTO", "150.00", "CUENTA_EFECTIVO", "2001000000001");
		assertEquals("LOT006", code(run(request("MAN", "5601", "I14", lote))));
		// The automatic payment (5604) is refused the same way as the batch payment, and neither
		// moves the debt or the account.
		assertEquals("LOT006", code(run(payment("I15"))));
		amount("800", owed());
		amount("500", balance("2001000000001"));
	}

	@Test
	void aPaymentToAnAccountThatTheProcessorLacksUndoesTheDebit() throws Exception {
		String lote = fields("CUENTA_CREDITO", "7999", "MONTO", "100.00", "CUENTA_EFECTIVO", "2001000000001");
		// The cash account is back at 500 and no debit row remains for the message.
		assertEquals("DVI175", code(run(request("MAN", "5601", "I6", lote))));
		amount("500", balance("2001000000001"));
		assertEquals(null, debited("I6"));
	}

	@Test
	void aTellerPaymentRecordsTheCashPaymentAndTheChequeDeposit() throws Exception {
		assertEquals("0", code(run(request("MAN", "5602", "I7", fields("DESCRIPCION", CARD, "DOCUMENTO", "P-7788")
				+ financial("100.00", "250.00")))));
		// Only the 100.00 cash payment lowers the 800.00 debt; the 250.00 cheque is recorded with
		// the request's DOCUMENTO but leaves the debt as it is.
		amount("700", owed());
		amount("100", value("SELECT VALOR FROM TCMOVIMIENTOSTARJETA WHERE TIPO = 'PAGO'"));
		assertEquals("P-7788", value("SELECT DOCUMENTO FROM TCMOVIMIENTOSTARJETA WHERE TIPO = 'CHEQUE' AND VALOR = 250"));
	}

	@Test
	void aTellerPaymentDepositsOnlyTheChequeItCarriesWithItsCents() throws Exception {
		String teller = fields("DESCRIPCION", CARD, "DOCUMENTO", "P-7788");
		assertEquals("0", code(run(request("MAN", "5602", "I16", teller + financial("100.00")))));
		// A single FINANCIERO record means no cheque, so no CHEQUE movement is written.
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TCMOVIMIENTOSTARJETA WHERE TIPO = 'CHEQUE'")).longValue());
		assertEquals("0", code(run(request("MAN", "5602", "I17", teller + financial("100.00", "1234567.89")))));
		amount("1234567.89", value("SELECT VALOR FROM TCMOVIMIENTOSTARJETA WHERE TIPO = 'CHEQUE'"));
	}

	static String query(String card) {
		// The table is read-only, so the save stage does not store it; the card goes in as
		// criterion PARAMETRO1 and the answer comes back in fields PARAMETRO2 and PARAMETRO3 of
		// record 0.
		return request("CON", "5603", "Q1", "<table name=\"TCONSULTAREPORTEPARAMETROS\" readonly=\"true\"><criterion name=\"PARAMETRO1\">" + card
				+ "</criterion><record number=\"0\"><field name=\"PARAMETRO1\" null=\"true\"/><field name=\"PARAMETRO2\" null=\"true\"/>"
				+ "<field name=\"PARAMETRO3\" null=\"true\"/></record></table>");
	}

	@Test
	void getCreditAccountAnswersTheAccountAndTheHolderOfAKnownCard() throws Exception {
		Detail detail = run(query(CARD));
		Record record = detail.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().get(0);
		amount("7001", record.findFieldByName("PARAMETRO2").getValue());
		assertEquals("MARIA LOPEZ", record.findFieldByName("PARAMETRO3").getValue());
		// An unknown card answers DVI175.
		assertEquals("DVI175", code(run(query("5100000000000009"))));
	}

	static String update(String card) {
		// The dates are given as a year followed by the day of the year (FECHA_ULTIMO_PAGO) and as
		// month and two-digit year (FECHA_EXPIRACION), which the FVENCIMIENTO and FULTIMOPAGO
		// assertions below fix.
		return request("MAN", "5605", "I8", fields("TIPO_REGISTRO", "1", "NUMERO_CUENTA", card, "FECHA_EXPIRACION", "0529",
				"LINEA_CREDITO", "2500", "SALDO_ACTUAL_MERCANCIA", "0000006780}", "CANTIDAD_PAGOS", "0000000500{",
				"FECHA_ULTIMA_COMPRA", "2026340", "FECHA_ULTIMO_PAGO", "2026338", "FECHA_ULTIMO_ESTADO", "2026335",
				"FECHA_ULTIMO_MANTENIMIENTO", "2026345", "CUENTA_PAGO_AUTOMATICO", "2001000000002", "TIPO_PAGO_AUTOMATICO", "2"));
	}

	@Test
	void anUpdateLineStoresTheCardsLimitBalanceDatesAndPaymentAccount() throws Exception {
		assertEquals("0", code(run(update(CARD))));
		String card = " FROM TNATURALTARJETASCREDITO WHERE NUMEROTARJETA = '" + CARD + "'";
		amount("2500", value("SELECT CUPOCREDITO" + card));
		// The assertions fix how the coded amounts are stored: SALDO_ACTUAL_MERCANCIA as -678 and
		// CANTIDAD_PAGOS as 50 in MONTOULTIMOPAGO.
		amount("-678", value("SELECT SALDOCORRIENTE" + card));
		amount("50", value("SELECT MONTOULTIMOPAGO" + card));
		amount("1", value("SELECT PAGOTOTAL" + card));
		assertEquals(Timestamp.valueOf("2029-05-01 00:00:00"), value("SELECT FVENCIMIENTO" + card));
		assertEquals(Timestamp.valueOf("2026-12-04 00:00:00"), value("SELECT FULTIMOPAGO" + card));
		assertEquals("2001000000002", value("SELECT CCUENTA_DEBITO" + card));
		// An update for a card the rows lack answers LOT015.
		assertEquals("LOT015", code(run(update("5100000000000009"))));
	}

	static String payment(String message) {
		return request("MAN", "5604", message, fields("TIPO_REGISTRO", "50", "NUMERO_CUENTA", CARD,
				"SALDO_SI_SE_FINANCIA", "0000012345E", "PAGO_MINIMO_MES", "0000001000{"));
	}

	@Test
	void anAutomaticPaymentDebitsTheMinimumLessWhatWasPaidSinceTheStatement() throws Exception {
		// The card has no payment account: its holder's own account (PRI) pays 100.00 less 30.00.
		assertEquals("0", code(run(payment("I9"))));
		amount("70", debited("I9"));
		// The debit carries the card number as its document number.
		assertEquals(CARD, value("SELECT NUMERODOCUMENTO FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'I9'"));
	}

	@Test
	void anAutomaticPaymentOfTheFullBalanceIsCappedAtTheFundsOfTheCardsAccount() throws Exception {
		execute("UPDATE TNATURALTARJETASCREDITO SET PAGOTOTAL = 1, CCUENTA_DEBITO = '2001000000001'");
		// 1234.55 less the 30.00 paid since the statement, capped at the 500.00 of the account.
		assertEquals("0", code(run(payment("I10"))));
		// Without the cap the full payment would be 1204.55; the debit stops at the account's 500.
		amount("500", debited("I10"));
	}

	@Test
	void anAutomaticPaymentAlreadyPaidSinceTheStatementAnswersLOT016() throws Exception {
		execute("UPDATE TNATURALTARJETASCREDITO SET MONTOULTIMOPAGO = 100");
		// A last payment of 100 already covers the minimum, so nothing is debited.
		assertEquals("LOT016", code(run(payment("I11"))));
		execute("UPDATE TNATURALTARJETASCREDITO SET FULTIMOPAGO = DATE '2026-11-20'");
		// Once the last payment is dated before the statement it no longer counts, and the whole
		// minimum of 100 is debited.
		assertEquals("0", code(run(payment("I12"))));
		amount("100", debited("I12"));
	}

	@Test
	void anAutomaticPaymentOfACardNeverPaidDebitsTheMinimum() throws Exception {
		execute("UPDATE TNATURALTARJETASCREDITO SET FULTIMOPAGO = NULL, MONTOULTIMOPAGO = NULL");
		assertEquals("0", code(run(payment("I18"))));
		// With no last payment date or amount, nothing is subtracted from the minimum.
		amount("100", debited("I18"));
	}
}
