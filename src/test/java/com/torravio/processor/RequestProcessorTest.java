/*
 * Checks the request processor's general rules by sending whole XML messages through run() or
 * RequestProcessor.main: an unknown transaction, a file that cannot be read, a reverse request,
 * the saving of tables that are not read-only, and the round trip of Detail through XML. HEADER
 * supplies every attribute except the transaction, so each test completes the opening tag itself.
 * empty() passes no rows to seed.
 */
package com.torravio.processor;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;

/**
 * The processor's rules: the transaction's commands, reversal, the saving of tables and errors.
 */
class RequestProcessorTest {

	/**
	 * Left open after messageid P1 with a trailing space. Each test appends the transaction
	 * attribute and then either "/>" or ">" followed by a body.
	 */
	static final String HEADER = "<detail type=\"MAN\" subsystem=\"16\" version=\"01\" company=\"1\" user=\"USR\" channel=\"ATM\""
			+ " branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"P1\" ";

	@BeforeEach
	void empty() throws Exception {
		rows();
	}

	@Test
	void anUnknownTransactionIsAnError() throws Exception {
		// Transaction 9999 is answered GEN002.
		assertEquals("GEN002", code(run(HEADER + "transaction=\"9999\"/>")));
	}

	@Test
	void aFileThatCannotBeReadIsAnsweredAndTheNextFileRuns(@TempDir Path dir) throws Exception {
		// "cuatro" cannot be read as a number. The second file is the same request with a valid
		// company.
		Path bad = Files.writeString(dir.resolve("bad.xml"), HEADER.replace("company=\"1\"", "company=\"cuatro\"") + "transaction=\"9999\"/>");
		Path next = Files.writeString(dir.resolve("next.xml"), HEADER + "transaction=\"9999\"/>");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main writes its answers to standard output, so output is captured in UTF-8 and restored
		// in finally even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RequestProcessor.main(new String[] { bad.toString(), next.toString() });
		} finally {
			System.setOut(out);
		}
		// The bad file is answered with code 999 carrying the NumberFormatException. The next file
		// is still processed and answered GEN002.
		assertTrue(printed.toString("UTF-8").contains("code=\"999\" message=\"java.lang.NumberFormatException"), printed.toString("UTF-8"));
		assertTrue(printed.toString("UTF-8").contains("code=\"GEN002\""), printed.toString("UTF-8"));
	}

	@Test
	void aReverseRequestRunsExecuteReverse() throws Exception {
		// With reverse="1", transaction 2006 answers with CERROR still 91.
		assertEquals("91", field(run(HEADER + "transaction=\"2006\" reverse=\"1\"><field name=\"CERROR\">91</field></detail>"), "CERROR"));
	}

	@Test
	void tablesThatAreNotReadOnlyAreSavedAsCurrentRows() throws Exception {
		// %s takes the readonly flag; the record itself carries no FHASTA.
		String table = "<table name=\"TTARJETAPLASTICOS\" readonly=\"%s\"><record number=\"0\"><field name=\"NUMEROTARJETA\">4000009</field>"
				+ "<field name=\"CPERSONA_COMPANIA\">1</field><field name=\"SPLASTICO\">1</field>"
				+ "<field name=\"CESTATUSPLASTICO\">SOL</field></record></table>";
		// A read-only table writes no row.
		run(HEADER + "transaction=\"2006\">" + String.format(table, "true") + "</detail>");
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TTARJETAPLASTICOS")).longValue());
		assertEquals("0", code(run(HEADER + "transaction=\"2006\">" + String.format(table, "false") + "</detail>")));
		// Once it is not read-only, the record is stored with FHASTA 2999-12-31, the date of
		// current rows.
		assertEquals(Timestamp.valueOf("2999-12-31 00:00:00"),
				value("SELECT FHASTA FROM TTARJETAPLASTICOS WHERE NUMEROTARJETA = '4000009' AND CESTATUSPLASTICO = 'SOL'"));
	}

	@Test
	void theXmlFormReadsBackAsItWasWritten() throws Exception {
		// The message has a null field, an old value, a table criterion and a numbered record.
		// Writing it, parsing that output and writing again must give the same text.
		String xml = new Detail(new XMLParser(HEADER + "transaction=\"2006\"><field name=\"X\" null=\"true\"/>"
				+ "<field name=\"CERROR\" old=\"05\">91</field><table name=\"T\"><criterion name=\"C\">1</criterion>"
				+ "<record number=\"0\"><field name=\"F\">v</field></record></table></detail>")).toXml();
		assertEquals(xml, new Detail(new XMLParser(xml)).toXml());
	}
}
