/*
 * Runs the debit-card end of day (transaction 6000) for accounting date 2026-12-12, with next date
 * 2026-12-14. Each test then checks which accounts and cards each process registered in
 * TCUENTASBATCHPROCESAR, what was charged, the plastic states and the per-account result in
 * TCUENTAFECHACONTABLE. bank() seeds the shared setup: frequency 8 of 365 days, a PLASTICLIFETIME
 * of 1095, and events RENEW_DEBIT_CARD and EXPIRE_PLASTIC mapped to 6001 and 6002 with BAT tariffs
 * of 10 and 5. card() and renewal() build each test's accounts. The query helpers flatten table
 * contents into strings that the assertions compare whole.
 */
package com.torravio.debitcard.batch;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The debit-card end of day (part G) through the processor: which cards each registering command
 * finds due, what each process does to them, and each account's result.
 */
class EndOfDayBatchTest {

	/**
	 * Timestamp marking current rows; every FHASTA written or filtered here uses it.
	 */
	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/** The batch of 2026-12-12, whose next accounting date is 2026-12-14. */
	static String batch(String message) throws Exception {
		// Returns the answer code of one batch run for the given message id. The dates are fixed,
		// so every due date in the tests is measured against 2026-12-11, 2026-12-12 and
		// 2026-12-14.
		return code(run("<detail type=\"BAT\" subsystem=\"16\" transaction=\"6000\" version=\"01\" company=\"1\" user=\"USR\" channel=\"BAT\""
				+ " branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"" + message + "\">"
				+ "<batch previousaccountingdate=\"2026-12-11\" nextaccountingdate=\"2026-12-14\"/></detail>"));
	}

	/** An active account with the balance and a card of it, with one plastic and its card row (yearly renewal). */
	static void card(String account, String balance, String card, String status, String expiry, String created) throws Exception {
		// The account insert is skipped when the account exists, and the balance row is merged on
		// its key, so a second card on the same account reuses it and resets the balance. The card
		// is linked as principal with DEBITOCARGOS '1' and gets plastic 1 with the given status
		// and expiry. The created value becomes both the plastic's FTRANSACCION and the card's
		// FCREACION. Expiry and created are pasted in as SQL, so callers pass DATE literals, NULL
		// or a DATEADD expression.
		execute("INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA)"
				+ " SELECT '" + account + "', 1, " + CURRENT + ", 'USD', '002', 'NOR', '04' FROM DUAL WHERE NOT EXISTS"
				+ " (SELECT 1 FROM TCUENTA WHERE CCUENTA = '" + account + "')",
				"MERGE INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) KEY (CCUENTA,"
						+ " CPERSONA_COMPANIA) VALUES ('" + account + "', 1, " + balance + ", 0, 0)",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, PRINCIPAL, DEBITOCARGOS) VALUES ('"
						+ account + "', 1, " + CURRENT + ", '" + card + "', '1', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, FEXPIRACION, FTRANSACCION)"
						+ " VALUES (1, " + CURRENT + ", '" + card + "', 1, '" + status + "', " + expiry + ", " + created + ")",
				"INSERT INTO TTARJETAS (CPERSONA_COMPANIA, NUMEROTARJETA, FHASTA, FCREACION, CFRECUENCIA_RENOVACION) VALUES (1, '" + card
						+ "', " + CURRENT + ", " + created + ", 8)");
	}

	/** A card in use whose yearly renewal is charged from the date. */
	static void renewal(String account, String balance, String card, String next) throws Exception {
		// The card is NOR and expires well after the batch. Service-control row 1 holds the given
		// FPROXIMOCOBRO.
		card(account, balance, card, "NOR", "DATE '2028-01-31'", "DATE '2024-12-01'");
		execute("INSERT INTO TCUENTACONTROLSERVICIO (CCUENTA, SECUENCIA, NUMEROTARJETA, CPERSONA_COMPANIA, FPROXIMOCOBRO) VALUES ('" + account
				+ "', 1, '" + card + "', 1, DATE '" + next + "')");
	}

	static Object plastic(String card, int sequence) throws Exception {
		// Status and expiry of one current plastic, joined as "status date".
		return value("SELECT CESTATUSPLASTICO || ' ' || FEXPIRACION FROM TTARJETAPLASTICOS WHERE FHASTA = " + CURRENT + " AND NUMEROTARJETA = '" + card
				+ "' AND SPLASTICO = " + sequence);
	}

	static Object registered(String process) throws Exception {
		// One "account subsystem card" entry per registered row of the process, ordered by
		// account, with '-' for a row without a card.
		return value("SELECT LISTAGG(CCUENTA || ' ' || CSUBSISTEMA || ' ' || COALESCE(NUMEROTARJETA, '-'), ', ') WITHIN GROUP (ORDER BY CCUENTA)"
				+ " FROM TCUENTASBATCHPROCESAR WHERE CPROCESO = '" + process + "'");
	}

	static Object results() throws Exception {
		// One "account last-close result" entry per row of TCUENTAFECHACONTABLE, ordered by
		// account.
		return value("SELECT LISTAGG(CCUENTA || ' ' || FULTIMOCIERRE || ' ' || CRESULTADO, ', ') WITHIN GROUP (ORDER BY CCUENTA)"
				+ " FROM TCUENTAFECHACONTABLE");
	}

	static void balance(String account, String expected) throws Exception {
		// Compares with compareTo, so scale is ignored (90 equals 90.00); the account is the
		// failure message.
		assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) value("SELECT SALDOCONTABLE FROM TSALDOSCUENTA WHERE CCUENTA = '"
				+ account + "'")), account);
	}

	static long movements() throws Exception {
		return ((Number) value("SELECT COUNT(*) FROM TMOVIMIENTOS")).longValue();
	}

	@BeforeEach
	void bank() throws Exception {
		// Seeds USD with 2 decimals and accounting date 2026-12-12 for company 1 branch 0. 6001
		// and 6002 each have a single debit item 1 of group 4, so one charge is one movement.
		rows("INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2)",
				"INSERT INTO TFRECUENCIASID (CFRECUENCIA, NUMERODIAS) VALUES (8, 365)",
				"INSERT INTO TFECHASCONTABLES (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (1, 0, " + CURRENT + ", DATE '2026-12-12')",
				"INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, 'PLASTICLIFETIME', "
						+ CURRENT + ", '1095')",
				"INSERT INTO TEVENTOSSUBSISTEMATRANSACCION (CPERSONA_COMPANIA, CSUBSISTEMA, CEVENTO, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
						+ " VERSIONTRANSACCION, RUBRO) VALUES (1, '16', 'RENEW_DEBIT_CARD', " + CURRENT + ", '16', '6001', '01', 1),"
						+ " (1, '16', 'EXPIRE_PLASTIC', " + CURRENT + ", '16', '6002', '01', 1)",
				"INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE) VALUES"
						+ " ('16', '6001', '01', 1, " + CURRENT + ", 'D', '4'), ('16', '6002', '01', 1, " + CURRENT + ", 'D', '4')",
				"INSERT INTO TTARIFAS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCANAL, FHASTA, COBROMAXIMO) VALUES"
						+ " ('16', '6001', '01', 1, 'BAT', " + CURRENT + ", 10), ('16', '6002', '01', 1, 'BAT', " + CURRENT + ", 5)");
	}

	@Test
	void aDueRenewalIsChargedItsNextChargeMovedAndCounted() throws Exception {
		// The next charge of 2026-12-01 falls before 2026-12-12, so 100 − 10 = 90. FRENOVACION
		// becomes the accounting date and NUMERORENOVACIONES becomes 1. The next charge moves 365
		// days to 2027-12-01. The B1 movement carries the card number as its document number, and
		// 1001 closes with result 0.
		renewal("1001", "100", "4000001", "2026-12-01");
		assertEquals("0", batch("B1"));
		balance("1001", "90");
		assertEquals("2026-12-12 00:00:00 1 2027-12-01 00:00:00", value("SELECT C.FRENOVACION || ' ' || C.NUMERORENOVACIONES || ' ' || S.FPROXIMOCOBRO"
				+ " FROM TTARJETAS C, TCUENTACONTROLSERVICIO S WHERE C.NUMEROTARJETA = S.NUMEROTARJETA"));
		assertEquals("4000001", value("SELECT NUMERODOCUMENTO FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'B1'"));
		assertEquals("1001 2026-12-12 00:00:00 0", results());
	}

	@Test
	void onlyCardsInUseOfActiveAccountsWhoseChargeDateCameAreDueForRenewal() throws Exception {
		// Due dates: 1001 on the accounting date itself, 1002 one day after it though before the
		// next date, 1003 and 1004 already past.
		renewal("1001", "100", "4000001", "2026-12-12");
		renewal("1002", "100", "4000002", "2026-12-13");
		renewal("1003", "100", "4000003", "2026-12-01");
		renewal("1004", "100", "4000004", "2026-12-01");
		// 1003's plastic is set to ANU and 1004's condition to BLQ, so of the four only 1001 is
		// registered.
		execute("UPDATE TTARJETAPLASTICOS SET CESTATUSPLASTICO = 'ANU' WHERE NUMEROTARJETA = '4000003'",
				"UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'BLQ' WHERE CCUENTA = '1004'");
		assertEquals("0", batch("B1"));
		assertEquals("1001 16 4000001", registered("RENEW_DEBIT_CARD"));
	}

	@Test
	void aCardWithSeveralPlasticsIsRenewedOnceAndASecondDueCardOfItsAccountWaits() throws Exception {
		// The second renewal call merges 1001's balance back to 100. Each card then gets a second
		// NOR plastic.
		renewal("1001", "100", "4000001", "2026-12-01");
		renewal("1001", "100", "4000002", "2026-12-01");
		execute("INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, FEXPIRACION) VALUES (1, "
				+ CURRENT + ", '4000001', 2, 'NOR', DATE '2029-01-31'), (1, " + CURRENT + ", '4000002', 2, 'NOR', DATE '2029-01-31')");
		assertEquals("0", batch("B1"));
		// Only 10 is charged and only one service row moves to 2027-12-01, although both cards
		// were due.
		balance("1001", "90");
		assertEquals(1L, value("SELECT COUNT(*) FROM TCUENTACONTROLSERVICIO WHERE FPROXIMOCOBRO = DATE '2027-12-01'"));
	}

	@Test
	void anExpiringPlasticIsChargedAndReplacedAndAnnulledThirtyDaysAfterItExpired() throws Exception {
		// 1001's plastic expired 2026-11-14; 30 days later is 2026-12-14, the next date. 1002's
		// plastic expires 2026-12-13, before the next date. Each account is charged 5, ending at
		// 95.
		card("1001", "100", "4000001", "NOR", "DATE '2026-11-14'", "DATE '2023-11-14'");
		card("1002", "100", "4000002", "NOR", "DATE '2026-12-13'", "DATE '2023-12-13'");
		assertEquals("0", batch("B1"));
		balance("1001", "95");
		balance("1002", "95");
		// 1001's plastic becomes ANU with its expiry kept. 1002's stays NOR and gets plastic 2 in
		// FAB expiring 2029-12-11. That date is 1095 days after 2026-12-12, because the span
		// includes 29 February 2028.
		assertEquals("ANU 2026-11-14 00:00:00", plastic("4000001", 1));
		assertEquals("NOR 2026-12-13 00:00:00", plastic("4000002", 1));
		assertEquals("FAB 2029-12-11 00:00:00", plastic("4000002", 2));
	}

	@Test
	void aRenewalOfACardWithoutItsCardRowMovesTheNextChargeByTheAccountsCardService() throws Exception {
		renewal("1001", "100", "4000001", "2026-12-01");
		// With the card rows gone, frequency 8 is reached through the account's product G/P and
		// its card service 1. The charge and the move to 2027-12-01 are the same as with a card
		// row.
		execute("DELETE FROM TTARJETAS", "UPDATE TCUENTA SET CGRUPOPRODUCTO = 'G', CPRODUCTO = 'P'",
				"INSERT INTO TSERVICIOSPRODUCTO (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CSERVICIO, FHASTA) VALUES (1, '04', 'G', 'P', 1, "
						+ CURRENT + ")",
				"INSERT INTO TSERVICIOSTARJETA (CSERVICIO, FHASTA, CFRECUENCIA_RENOVACION) VALUES (1, " + CURRENT + ", 8)");
		assertEquals("0", batch("B1"));
		balance("1001", "90");
		assertEquals(1L, value("SELECT COUNT(*) FROM TCUENTACONTROLSERVICIO WHERE FPROXIMOCOBRO = DATE '2027-12-01'"));
	}

	@Test
	void aPlasticWhoseReplacementFailsIsNotChargedNorAnnulledAndItsAccountFails() throws Exception {
		card("1001", "100", "4000001", "NOR", "DATE '2026-11-14'", "DATE '2023-11-14'");
		// Removing every company parameter drops PLASTICLIFETIME. The batch still answers 0, but
		// 1001 closes with result 1, keeps its 100 and its plastic stays NOR.
		execute("DELETE FROM TCOMPANIAPARAMETROSSISTEMA");
		assertEquals("0", batch("B1"));
		assertEquals("1001 2026-12-12 00:00:00 1", results());
		balance("1001", "100");
		assertEquals("NOR 2026-11-14 00:00:00", plastic("4000001", 1));
	}

	@Test
	void anExpiringCardWhoseLatestPlasticIsOfAnotherCompanyIsLeftAsItIs() throws Exception {
		card("1001", "100", "4000001", "NOR", "DATE '2026-11-14'", "DATE '2023-11-14'");
		// A plastic 2 of the same card under company 2 leaves 1001 untouched: result 0 and no
		// charge.
		execute("INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO, FEXPIRACION) VALUES (2, "
				+ CURRENT + ", '4000001', 2, 'NOR', DATE '2029-01-31')");
		assertEquals("0", batch("B1"));
		assertEquals("1001 2026-12-12 00:00:00 0", results());
		balance("1001", "100");
	}

	@Test
	void onlyPlasticsNotAnnulledThatExpireBeforeTheNextDateOfCardsThatTakeChargesAreRegistered() throws Exception {
		// Against the next date 2026-12-14: 1001 expires the day before and is registered, while
		// 1002 expires on the next date itself and is not. 1003 is ANU and 1004's link gets
		// DEBITOCARGOS '0', so both are left out although already expired.
		card("1001", "100", "4000001", "NOR", "DATE '2026-12-13'", "DATE '2023-12-13'");
		card("1002", "100", "4000002", "NOR", "DATE '2026-12-14'", "DATE '2023-12-14'");
		card("1003", "100", "4000003", "ANU", "DATE '2026-10-01'", "DATE '2023-10-01'");
		card("1004", "100", "4000004", "NOR", "DATE '2026-10-01'", "DATE '2023-10-01'");
		execute("UPDATE TTARJETACUENTASVISTA SET DEBITOCARGOS = '0' WHERE CCUENTA = '1004'");
		assertEquals("0", batch("B1"));
		assertEquals("1001 16 4000001", registered("EXPIRE_PLASTIC"));
	}

	@Test
	void aWarmBlockIsReleasedTwoDaysAfterItsDate() throws Exception {
		// Both BWR cards are registered under WARMCARD_PROCESS, but only the one dated 2026-12-12
		// returns to NOR. That date plus two days reaches 2026-12-14, the next date, while
		// 2026-12-13 plus two is 2026-12-15. 1003 is NOR and is not registered.
		card("1001", "100", "4000001", "BWR", "DATE '2028-01-31'", "DATE '2026-12-12'");
		card("1002", "100", "4000002", "BWR", "DATE '2028-01-31'", "DATE '2026-12-13'");
		card("1003", "100", "4000003", "NOR", "DATE '2028-01-31'", "DATE '2026-12-01'");
		assertEquals("0", batch("B1"));
		assertEquals("1001 16 4000001, 1002 16 4000002", registered("WARMCARD_PROCESS"));
		assertEquals("NOR", value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE FHASTA = " + CURRENT + " AND NUMEROTARJETA = '4000001'"));
		assertEquals("BWR", value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE FHASTA = " + CURRENT + " AND NUMEROTARJETA = '4000002'"));
	}

	@Test
	void anAccountWithTwoWarmBlockedCardsIsRegisteredOnceAndProcessed() throws Exception {
		// Two BWR cards on one account still give a single registration row and result 0.
		card("1001", "100", "4000001", "BWR", "DATE '2028-01-31'", "DATE '2026-12-12'");
		card("1001", "100", "4000002", "BWR", "DATE '2028-01-31'", "DATE '2026-12-12'");
		assertEquals("0", batch("B1"));
		assertEquals(1L, value("SELECT COUNT(*) FROM TCUENTASBATCHPROCESAR"));
		assertEquals("1001 2026-12-12 00:00:00 0", results());
	}

	@Test
	void deliveredCardsPastTheirRenewalPeriodAreRegisteredOnTheirPrincipalAccount() throws Exception {
		// Creation dates here are relative to the system date, not the accounting date: 1001 is
		// exactly 365 days back and 1002 is 364. 1003 is old enough, but its link is made
		// non-principal below. 1004 is NOR, not ENT.
		card("1001", "100", "4000001", "ENT", "DATE '2028-01-31'", "DATEADD('DAY', -365, CURRENT_DATE)");
		card("1002", "100", "4000002", "ENT", "DATE '2028-01-31'", "DATEADD('DAY', -364, CURRENT_DATE)");
		card("1003", "100", "4000003", "ENT", "DATE '2028-01-31'", "DATE '2024-01-01'");
		card("1004", "100", "4000004", "NOR", "DATE '2028-01-31'", "DATE '2024-01-01'");
		execute("UPDATE TTARJETACUENTASVISTA SET PRINCIPAL = '0' WHERE CCUENTA = '1003'");
		// Only 1001 is registered, under the account's subsystem 04 and with no card, and
		// registration alone writes no movement.
		assertEquals("0", batch("B1"));
		assertEquals("1001 04 -", registered("RENEW_DEBIT_CARD"));
		assertEquals(0L, movements());
	}

	@Test
	void aSecondRunChargesNothingTwice() throws Exception {
		// The charge date is more than a year old. Running the same message B1 twice leaves one
		// charge of 10, one movement and one registration.
		renewal("1001", "100", "4000001", "2025-11-01");
		assertEquals("0", batch("B1"));
		assertEquals("0", batch("B1"));
		balance("1001", "90");
		assertEquals(1L, movements());
		assertEquals("1001 16 4000001", registered("RENEW_DEBIT_CARD"));
	}

	@Test
	void anAccountThatFailsIsRecordedUndoneAndRetriedByTheNextRun() throws Exception {
		// 1001 holds an expiring plastic plus a BWR card whose FTRANSACCION is NULL; 1002 holds
		// only an expiring plastic.
		card("1001", "100", "4000001", "NOR", "DATE '2026-11-14'", "DATE '2023-11-14'");
		card("1001", "100", "4000009", "BWR", "DATE '2028-01-31'", "NULL");
		card("1002", "100", "4000002", "NOR", "DATE '2026-11-14'", "DATE '2023-11-14'");
		assertEquals("0", batch("B1"));
		// 1001 fails with result 1 and all its work is undone: balance 100, plastic 1 NOR, no
		// plastic 2. 1002 is still charged its 5.
		assertEquals("1001 2026-12-12 00:00:00 1, 1002 2026-12-12 00:00:00 0", results());
		balance("1001", "100");
		balance("1002", "95");
		assertEquals("NOR 2026-11-14 00:00:00", plastic("4000001", 1));
		assertEquals(null, plastic("4000001", 2));
		// Giving the BWR card a date lets run B2 finish 1001: its 5 is charged and the card
		// returns to NOR. 1002 was already processed and is not charged again.
		execute("UPDATE TTARJETAPLASTICOS SET FTRANSACCION = DATE '2026-12-10' WHERE NUMEROTARJETA = '4000009'");
		assertEquals("0", batch("B2"));
		balance("1001", "95");
		balance("1002", "95");
		assertEquals("NOR", value("SELECT CESTATUSPLASTICO FROM TTARJETAPLASTICOS WHERE FHASTA = " + CURRENT + " AND NUMEROTARJETA = '4000009'"));
		assertEquals("1001 2026-12-12 00:00:00 0, 1002 2026-12-12 00:00:00 0", results());
	}
}
