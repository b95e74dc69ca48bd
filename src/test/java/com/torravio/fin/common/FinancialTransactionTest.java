/*
 * Builds FinancialRequest objects in code and posts each through the FinancialTransaction
 * constructor inside its own committed unit of work. Balances and TMOVIMIENTOS are then read back
 * through SQL. bank() seeds 1001 with 150 and 1002 with 100, and gives transaction 7000 a debit
 * item 1, a credit item 2 and a debit item 3. The tests cover the side each item moves, the swap
 * of sides, reversal by message id, refusals that leave no trace, and tariffs taken for missing
 * amounts and charges.
 */
package com.torravio.fin.common;

import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;

/**
 * The posting rules: sides and their swap, reversal, refusals and tariffs.
 */
class FinancialTransactionTest {

	/**
	 * Timestamp marking current rows.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * Every request is transaction 7000 version 01 of subsystem 16 on channel OFI, for company 1,
	 * dated 2026-12-12. Items keep the order given, and a request may have none, as the reversal
	 * does.
	 */
	static FinancialRequest request(String message, ItemRequest... items) {
		FinancialRequest request = new FinancialRequest();
		request.setCompany(1);
		request.setSubsystem("16");
		request.setTransaction("7000");
		request.setVersion("01");
		request.setChannel("OFI");
		request.setAccountingdate(Date.valueOf("2026-12-12"));
		request.setMessageid(message);
		for (ItemRequest item : items) {
			request.addItem(item);
		}
		return request;
	}

	static ItemRequest item(Integer rubro, String account, String amount) {
		// Uses company 1, the constant subaccount and USD. A null amount stays null, so that
		// item's amount has to come from its tariff.
		return new ItemRequest(rubro, 1, account, Constant.BD_SUBACCOUNT, amount == null ? null : new BigDecimal(amount), "USD");
	}

	/** Posts in a unit of work that is committed even when the posting is refused; the refusal's code. */
	static String post(FinancialRequest request) {
		Helper.beginTransaction();
		try {
			// The constructor itself posts; a refusal arrives as TorravioException and its code is
			// returned.
			new FinancialTransaction(request);
			return "0";
		} catch (TorravioException e) {
			return e.getCode();
		} catch (Exception e) {
			// Any other exception is rethrown unchecked, so the test fails instead of reading it
			// as a refusal.
			throw new IllegalStateException(e);
		} finally {
			// Runs on every path, so no post leaves a session open for the next one.
			Helper.commitTransaction();
			Helper.closeSession();
		}
	}

	static List<BigDecimal> balances() throws Exception {
		return Arrays.asList(balance("1001"), balance("1002"));
	}

	static BigDecimal balance(String account) throws Exception {
		// stripTrailingZeros makes a stored 110.00 equal to 110 in list equality, since
		// BigDecimal.equals also compares scale.
		return ((BigDecimal) value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '" + account + "'")).stripTrailingZeros();
	}

	static List<BigDecimal> amounts(String... amounts) {
		BigDecimal[] list = new BigDecimal[amounts.length];
		for (int i = 0; i < amounts.length; i++) {
			// Stripped the same way as balance(), so the two lists compare by value.
			list[i] = new BigDecimal(amounts[i]).stripTrailingZeros();
		}
		return Arrays.asList(list);
	}

	@BeforeEach
	void bank() throws Exception {
		// Items 1, 2 and 3 carry balance groups 1, 2 and 4; each movement records its item's
		// group.
		rows("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA) VALUES ('1001', 1, "
				+ CURRENT + ", 'USD', '002', 'NOR'), ('1002', 1, " + CURRENT + ", 'USD', '002', 'NOR')",
				"INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) VALUES ('1001', 1, 150, 0, 0),"
						+ " ('1002', 1, 100, 0, 0)",
				"INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2)",
				"INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE) VALUES"
						+ " ('16', '7000', '01', 1, " + CURRENT + ", 'D', '1'), ('16', '7000', '01', 2, " + CURRENT + ", 'C', '2'),"
						+ " ('16', '7000', '01', 3, " + CURRENT + ", 'D', '4')");
	}

	@Test
	void eachItemMovesItsAccountOnTheSideOfItsDefinition() throws Exception {
		FinancialRequest request = request("M1", item(1, "1001", "40"), item(2, "1002", "40"));
		request.setDocument("DOC1");
		request.setDescription("PAGO");
		assertEquals("0", post(request));
		// Item 1 debits 1001 and item 2 credits 1002: 150 − 40 = 110 and 100 + 40 = 140.
		assertEquals(amounts("110", "140"), balances());
		// Movement 1 holds the debit side, the amount, the request's document and description, the
		// accounting date, M1 as NUMEROCOMPROBANTE, and item 1's group.
		assertEquals("D 40 DOC1 PAGO 2026-12-12 00:00:00 M1 1", value("SELECT DEBITOCREDITO || ' ' || VALORMONEDACUENTA || ' ' || NUMERODOCUMENTO || ' '"
				+ " || DETALLE || ' ' || FCONTABLE || ' ' || NUMEROCOMPROBANTE || ' ' || CGRUPOBALANCE FROM TMOVIMIENTOS WHERE SMOVIMIENTO = 1"));
	}

	@Test
	void changedebitbycreditSwapsTheSides() throws Exception {
		FinancialRequest request = request("M1", item(1, "1001", "40"), item(2, "1002", "40"));
		request.setChangedebitbycredit(true);
		assertEquals("0", post(request));
		// With the sides swapped, item 1 credits and item 2 debits: 150 + 40 = 190 and 100 − 40 =
		// 60.
		assertEquals(amounts("190", "60"), balances());
	}

	@Test
	void aReversalUndoesTheMovementsOfItsMessageOnce() throws Exception {
		post(request("M1", item(1, "1001", "40"), item(2, "1002", "40")));
		// The reversal has no items of its own and names M1 by message id.
		FinancialRequest reversal = request("M2");
		reversal.setReverse("1");
		reversal.setMessageIdReverse("M1");
		assertEquals("0", post(reversal));
		assertEquals(amounts("150", "100"), balances());
		// Posting the same reversal again is refused with FIN003.
		assertEquals("FIN003", post(reversal));
	}

	@Test
	void refusalsWriteNothing() throws Exception {
		execute("UPDATE TSALDOSCUENTA SET SALDOBLOQUEADO = 100 WHERE CCUENTA = '1001'");
		// 100 of 1001's 150 is blocked, and the two debits total 60; the request is refused with
		// DVI004.
		assertEquals("DVI004", post(request("M1", item(1, "1001", "40"), item(1, "1001", "20"))));
		execute("UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'BLQ' WHERE CCUENTA = '1002'");
		// 1002's condition BLQ refuses the request with DVI011; next, 1001's status 003 gives
		// DVI001.
		assertEquals("DVI011", post(request("M2", item(1, "1001", "10"), item(2, "1002", "10"))));
		execute("UPDATE TCUENTA SET CESTATUSCUENTA = '003' WHERE CCUENTA = '1001'");
		assertEquals("DVI001", post(request("M3", item(1, "1001", "10"))));
		// Although post() commits even refused postings, no movement exists and both balances are
		// as seeded.
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS")).longValue());
		assertEquals(amounts("150", "100"), balances());
	}

	@Test
	void anItemWithoutAmountAndAMissingChargeTakeTheirTariff() throws Exception {
		// OFI tariffs: 0.75 for item 3 of 7000 and 1.25 for item 1 of 7001.
		execute("INSERT INTO TTARIFAS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCANAL, FHASTA, COBROMAXIMO) VALUES"
				+ " ('16', '7000', '01', 3, 'OFI', " + CURRENT + ", 0.75), ('16', '7001', '01', 1, 'OFI', " + CURRENT + ", 1.25)");
		assertEquals("0", post(request("M1", item(1, "1001", "40"))));
		assertEquals("0", post(request("M2", item(3, "1002", null))));
		// M1 has no item 3, yet 1001 ends at 150 − 40 − 0.75 = 109.25. M2's item 3 has no amount
		// and takes the same 0.75: 100 − 0.75 = 99.25.
		assertEquals(amounts("109.25", "99.25"), balances());
		Detail detail = new Detail();
		detail.setCompany(1);
		// Asked directly for 7001 on OFI with an amount of 10, the helper returns 1.25.
		BigDecimal fee = DebitCardHelper.getInstance().processObtainTariff(detail, "1001", "16", "7001", "01", "OFI", BigDecimal.TEN);
		// This call runs outside post(), so its session is closed here instead.
		Helper.closeSession();
		assertEquals(0, new BigDecimal("1.25").compareTo(fee));
	}
}
