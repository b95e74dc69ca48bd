/*
 * Exercises the day's card-processor files from generation to delivery. Keys and both servers are
 * made once for the class in a shared temporary folder, while each test gets its own output
 * folder, pointed at by the seeded PATH_DEBITCARD along with keys, addresses, subjects and bank
 * rows. Generation runs on another thread, so tests wait on the TLOGREPORTES status or on log
 * records before reading files, then inspect the zip, its PGP form, the mails and the uploaded
 * copy.
 */
package com.torravio.debitcard;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.execute;
import static com.torravio.TestSupport.field;
import static com.torravio.TestSupport.rows;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.ftpserver.FtpServer;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.torravio.dto.management.Detail;

/**
 * The commands of part H: the day's files for the card processor, their delivery by mail (GreenMail)
 * and FTPS (Apache FtpServer), the suspect lines' sheet and the statistics file, each through the
 * processor as the start runs a request.
 */
class InterfaceFilesTest {

	static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

	/**
	 * File names are expected to carry the machine's current date in ddMMyyyy form, not the
	 * request's accounting date.
	 */
	static final String DAY = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));

	static final String CARD1 = "4510010000000011";

	static final String CARD2 = "4510010000000029";

	@TempDir
	static File peers;

	static GreenMail smtp;

	static FtpServer ftps;

	/**
	 * A new folder per test, so files generated by one test never make another's run answer that
	 * they already exist.
	 */
	@TempDir
	File cards;

	@BeforeAll
	static void start() throws Exception {
		DeliveryPeers.keys(new File(peers, "keys"));
		smtp = DeliveryPeers.smtp();
		ftps = DeliveryPeers.ftps(new File(peers, "ftp"));
	}

	@AfterAll
	static void stop() {
		smtp.stop();
		ftps.stop();
	}

	static String request(String transaction, String fields) {
		return "<detail type=\"MAN\" subsystem=\"16\" transaction=\"" + transaction + "\" version=\"01\" company=\"1\" user=\"USR\""
				+ " channel=\"BRN\" branch=\"1\" office=\"1\" accountingdate=\"2026-12-12\" messageid=\"H1\">" + fields + "</detail>";
	}

	static String fields(String... nameValues) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			xml.append("<field name=\"").append(nameValues[i]).append("\">").append(nameValues[i + 1]).append("</field>");
		}
		return xml.toString();
	}

	/**
	 * The value is spliced into the SQL unescaped, so it must not contain a single quote.
	 */
	static String parameter(String name, String value) {
		return "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (1, '" + name
				+ "', " + CURRENT + ", '" + value + "')";
	}

	/** The text of the file of the day's folder. */
	String file(String name) throws Exception {
		// The path is <cards>/<DAY>/<name><DAY>.0123, the suffix matching the seeded
		// NUMERO_ENTIDAD; the bytes are read as UTF-8.
		return new String(Files.readAllBytes(new File(cards, DAY + "/" + name + DAY + ".0123").toPath()), StandardCharsets.UTF_8);
	}

	/** The lines of the file of the day's folder, in order. */
	TreeSet<String> lines(String name) throws Exception {
		// Splits on CRLF into a sorted set, so assertions ignore the order of the written lines
		// and any repeated line; an empty file gives a set holding one empty string.
		return set(file(name).split("\r\n"));
	}

	static TreeSet<String> set(String... values) {
		return new TreeSet<>(Arrays.asList(values));
	}

	/** Waits for the generator thread of the file to log that status. */
	static void status(String file, String expected) throws Exception {
		String sql = "SELECT ESTATUS FROM TLOGREPORTES WHERE NOMBREARCHIVO = '(TD)" + file + DAY + ".0123(16)'";
		// Polls up to 200 times 50 ms, about ten seconds, then asserts once more so a timeout
		// fails with the file type as the message.
		for (int i = 0; i < 200 && !expected.equals(value(sql)); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, value(sql), file);
	}

	@BeforeEach
	void bank() throws Exception {
		String keys = new File(peers, "keys").getPath() + "/";
		// With these rows CARD1's CT line works out as accounting balance 1234.50 in cents,
		// 123450; available 1234.50 − 34.50 blocked − 20 minimum = 1180.00, 118000; its own ATM
		// limit 300, 30000; and, its purchase limit being 0, the currency table's 1000, 100000.
		// CARD2, with null limits, takes 500 and 1000 from the currency table, and with no minimum
		// its available equals its 50.
		rows(parameter("NUMERO_ENTIDAD", "0123"), parameter("PATH_DEBITCARD", cards.getPath() + "/"), parameter("MAXNUMATM", "5"),
				parameter("MAXNUMPOS", "10"), parameter("TD_AFINADADSUBJECT", "ARCHIVOS TD 0123"),
				parameter("PUBLICPGPKEY", keys + "pub0.asc"), parameter("PUBLICPGPKEY1", keys + "pub1.asc"),
				parameter("PUBLICPGPKEY2", keys + "pub2.asc"), parameter("PRIVATEPGPKEY", keys + "sec0.asc"),
				parameter("MAIL_PROCESADOR", "procesador@localhost"), parameter("MAIL_BANCO", "tarjetas@localhost"),
				parameter("PATH_SUSPECTFILE", cards.getPath()), parameter("SUBJECT_SUSPECT", "SOSPECHOSAS {0}"),
				"INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (60, " + CURRENT + ", '1712345678', 'José Núñez')",
				"INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CPERSONA_CLIENTE, CMONEDA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
						+ " CTIPOBANCA) VALUES ('2001', 1, " + CURRENT + ", 60, 'USD', '04', 'AH', 'AHO', '1'),"
						+ " ('2002', 1, " + CURRENT + ", 60, 'USD', '04', 'CC', 'CTE', '1')",
				"INSERT INTO TPRODUCTOSVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES)"
						+ " VALUES (1, '04', 'AH', 'AHO', " + CURRENT + ", '0'), (1, '04', 'CC', 'CTE', " + CURRENT + ", '1')",
				"INSERT INTO TTARJETACUENTASVISTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, CADUCAR)"
						+ " VALUES ('2001', 1, " + CURRENT + ", '" + CARD1 + "', '0'), ('2002', 1, " + CURRENT + ", '" + CARD2 + "', '1')",
				"INSERT INTO TTARJETAPLASTICOS (CPERSONA_COMPANIA, FHASTA, NUMEROTARJETA, SPLASTICO, CESTATUSPLASTICO)"
						+ " VALUES (1, " + CURRENT + ", '" + CARD1 + "', 1, 'NOR'), (1, " + CURRENT + ", '" + CARD2 + "', 1, 'BDB')",
				"INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO)"
						+ " VALUES ('2001', 1, 1234.5, 0, 34.5), ('2002', 1, 50, 0, 0)",
				"INSERT INTO TSALDOSMINIMOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA, FHASTA, SALDOMINIMO)"
						+ " VALUES (1, '04', 'AH', 'AHO', 'USD', '1', " + CURRENT + ", 20)",
				"INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2)",
				"INSERT INTO TTARJETADEBITOCUPOS (CPERSONA_COMPANIA, NUMEROTARJETA, CCANAL, FHASTA, CUPORETIRO, CUPOCOMPRAS)"
						+ " VALUES (1, '" + CARD1 + "', 'ATM', " + CURRENT + ", 300, 0), (1, '" + CARD2 + "', 'ATM', " + CURRENT + ", NULL, NULL)",
				"INSERT INTO TTARJETADEBITOMONEDAS (CPERSONA_COMPANIA, CSUBSISTEMA, CSERVICIO, CTIPOBANCA, ORIGENDESTINO, CMONEDA, CCANAL,"
						+ " FHASTA, CUPORETIRO, CUPOCOMPRAS) VALUES (1, '04', 4, '1', 'N', 'USD', 'ATM', " + CURRENT + ", 500, 1000)",
				"INSERT INTO TLOGSOLICITUDTARJETAS (CPERSONA_COMPANIA, FSOLICITUD, TOTALTARJETAS, NUMEROTARJETAINICIAL)"
						+ " VALUES (1, CURRENT_TIMESTAMP, 250, '451001')");
		// The SMTP server is shared across the class, so mailboxes are emptied before each test to
		// keep mail counts per test.
		smtp.purgeEmailFromAllMailboxes();
	}

	@Test
	void generateDebitCardFilesWritesTheFiveFilesOfTheDayOnce() throws Exception {
		assertEquals("0", code(run(request("5500", fields("ACTION", "ALL")))));
		for (String type : new String[] { "TC", "CT", "TJ", "SP", "VS" }) {
			status(type, "GEN");
		}
		// TC, CT and TJ hold one line per card, and the account field is the entity number
		// followed by the account code.
		assertEquals(set("A:451001," + CARD1 + ",01232001,10,1", "D:451001," + CARD2 + ",01232002,20,1"), lines("TC"));
		assertEquals(set("A:451001,01232001,10,170,123450,118000,30000,5,100000,10", "D:451001,01232002,20,170,5000,5000,50000,5,100000,10"),
				lines("CT"));
		assertEquals(set("A:451001," + CARD1 + ",10,,,,,1712345678,JOSE NUNEZ", "D:451001," + CARD2 + ",20,,,62,,1712345678,JOSE NUNEZ"),
				lines("TJ"));
		// SP has no lines with this data; VS holds the BIN from TLOGSOLICITUDTARJETAS zero-padded
		// to 16 digits and its total of 250 cards zero-padded to six.
		assertEquals("", file("SP"));
		assertEquals("4510010000000000   000250", file("VS"));
		// A second ALL run on the same day answers TDD006, the files being already generated.
		assertEquals("TDD006", code(run(request("5500", fields("ACTION", "ALL")))));
	}

	@Test
	void aFailedLineIsCountedAndOnlyAFileInProcessOrGeneratedBlocksARun() throws Exception {
		// Removing the checking product makes CARD2's line fail, and a VS log row already in
		// process (PRO) is planted for today.
		execute("DELETE FROM TPRODUCTOSVISTA WHERE CGRUPOPRODUCTO = 'CC'",
				"INSERT INTO TLOGREPORTES (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FPROCESO, NOMBREARCHIVO,"
						+ " ESTATUS) VALUES (1, '16', '5500', '01', CURRENT_TIMESTAMP, '(TD)VS" + DAY + ".0123(16)', 'PRO')");
		// The lowercase action is accepted; the TC status then becomes 1, the count of failed
		// lines, and the file holds only CARD1's line.
		assertEquals("0", code(run(request("5500", fields("ACTION", "tc")))));
		status("TC", "1");
		assertEquals("A:451001," + CARD1 + ",01232001,10,1", file("TC").trim());
		// A requested file already in process, here VS, blocks the request with TDD005.
		assertEquals("TDD005", code(run(request("5500", fields("ACTION", "TC,VS")))));
		execute("INSERT INTO TPRODUCTOSVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES)"
				+ " VALUES (1, '04', 'CC', 'CTE', " + CURRENT + ", '1')");
		// A status holding a failure count does not block: with the product restored TC is
		// generated again and reaches GEN with both lines.
		assertEquals("0", code(run(request("5500", fields("ACTION", "TC")))));
		status("TC", "GEN");
		assertEquals(2, lines("TC").size());
	}

	/** Two files of the day, as the generators leave them. */
	void dayFiles() throws Exception {
		new File(cards, DAY).mkdir();
		// TC has two lines, the last without CRLF, 8 bytes in all; VS has one line of 25 bytes.
		Files.write(new File(cards, DAY + "/TC" + DAY + ".0123").toPath(), "A:1\r\nA:2".getBytes());
		Files.write(new File(cards, DAY + "/VS" + DAY + ".0123").toPath(), "4510010000000000   000250".getBytes());
	}

	@Test
	void theDeliveryByMailSendsTheEncryptedZipOfTheFilesAndTheControlFile() throws Exception {
		dayFiles();
		assertEquals("0", code(run(request("5501", fields("ACTION", "SND")))));
		// The control file lists each file as name,0,bytes,0,lines: TC with 8 bytes and 2 lines,
		// VS with 25 bytes and 1 line.
		assertEquals("TC" + DAY + ".0123,0,8,0,2\r\nVS" + DAY + ".0123,0,25,0,1", file("FC"));
		String zip = cards.getPath() + "/0123" + DAY + ".zip";
		TreeSet<String> entries = new TreeSet<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				entries.add(entry.getName());
			}
		}
		assertEquals(set("FC" + DAY + ".0123", "TC" + DAY + ".0123", "VS" + DAY + ".0123"), entries);
		try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(zip + ".PGP"))) {
			// The encrypted zip is addressed to three recipients, one per public key parameter.
			assertEquals(3, ((PGPEncryptedDataList) new BcPGPObjectFactory(in).nextObject()).size());
		}
		// Decrypting with the one private key writes <zip>.PGP.PGP, which must equal the plain zip
		// byte for byte.
		assertEquals("0", code(run(request("5503", fields("TYPEPGP", "DECRYPT", "PATHFILEPGP", zip + ".PGP")))));
		assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), Files.readAllBytes(new File(zip + ".PGP.PGP").toPath()));
		MimeMessage[] mails = smtp.getReceivedMessages();
		// One mail per seeded address, each with the parameter subject and the encrypted zip as
		// its second body part.
		assertEquals(2, mails.length);
		TreeSet<String> to = new TreeSet<>();
		for (MimeMessage mail : mails) {
			to.add(mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("ARCHIVOS TD 0123", mail.getSubject());
			assertEquals("0123" + DAY + ".zip.PGP", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
		}
		assertEquals(set("procesador@localhost", "tarjetas@localhost"), to);
		assertEquals("SND", value("SELECT ESTATUS FROM TLOGREPORTES WHERE NOMBREARCHIVO = '(SEND)0123" + DAY + ".zip(16)'"));
	}

	@Test
	void theDeliveryByFtpsUploadsTheEncryptedZip() throws Exception {
		dayFiles();
		assertEquals("0", code(run(request("5501", fields("ACTION", "FTP")))));
		String name = "0123" + DAY + ".zip.PGP";
		assertArrayEquals(Files.readAllBytes(new File(cards, name).toPath()), Files.readAllBytes(new File(peers, "ftp/" + name).toPath()));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void aRefusedUploadIsAnError() throws Exception {
		dayFiles();
		// A directory with the upload's name makes the server refuse the store, which answers
		// TDD010; deleting first clears a file an earlier test uploaded.
		File taken = new File(peers, "ftp/0123" + DAY + ".zip.PGP");
		taken.delete();
		taken.mkdirs();
		try {
			assertEquals("TDD010", code(run(request("5501", fields("ACTION", "FTP")))));
		} finally {
			taken.delete();
		}
	}

	@Test
	void theControlFileCountsAThousandLinesWithoutASeparator() throws Exception {
		dayFiles();
		// A thousand three-character lines joined by CRLF are 1000 × 3 + 999 × 2 = 4998 bytes; the
		// count is expected as 1000, with no thousands separator that would add a comma to the
		// line.
		Files.write(new File(cards, DAY + "/TC" + DAY + ".0123").toPath(), String.join("\r\n", Collections.nCopies(1000, "A:1")).getBytes());
		assertEquals("0", code(run(request("5501", fields("ACTION", "FTP")))));
		assertEquals("TC" + DAY + ".0123,0,4998,0,1000", file("FC").split("\r\n")[0]);
	}

	@Test
	void aFileThatCannotBeWrittenIsLoggedAsAnError() throws Exception {
		// Points the output at a folder that does not exist, so the generator cannot write.
		execute("UPDATE TCOMPANIAPARAMETROSSISTEMA SET VALORTEXTO = '" + cards.getPath() + "/none/' WHERE CPARAMETROSISTEMA = 'PATH_DEBITCARD'");
		List<LogRecord> errors = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE) {
					errors.add(record);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Attached to the package logger so SEVERE records from any class below it are seen, and
		// removed in finally so other tests are unaffected.
		Logger.getLogger("com.torravio").addHandler(handler);
		try {
			// The request still answers 0 because writing happens later on the generator thread,
			// which is also why the list is concurrent; exactly one SEVERE record is expected
			// within about ten seconds.
			assertEquals("0", code(run(request("5500", fields("ACTION", "TC")))));
			for (int i = 0; i < 200 && errors.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals(1, errors.size());
		} finally {
			Logger.getLogger("com.torravio").removeHandler(handler);
		}
	}

	@Test
	void suspectFileWritesThePendingLinesAndMailsThem() throws Exception {
		String line = "INSERT INTO TARCHIVOLOTETRANSACCIONES (NOMBREARCHIVO, SECUENCIA, CODIGOARCHIVOLOTE, ESTATUSPROCESO,"
				+ " CSUBSISTEMA_TRANSACCION, CTRANSACCION, NUMEROTARJETA, TIPOTRANSACCION, FTRANSACCION, VALOR, MODOTRANSACCION, CUSUARIO)"
				+ " VALUES ('L1', %d, '%s', '%s', '16', '7020', '" + CARD1 + "', 'COMPRA', TIMESTAMP '2026-12-11 10:00:00', 25.5, 'S', 'OPE')";
		// Sequence 1 is pending in batch LOTE1, 2 is pending but already FINALIZADO, 3 is in LOTE1
		// with status C; user OPE maps to person 60 for the name column.
		execute(String.format(line, 1, "LOTE1", "P"), String.format(line, 2, "FINALIZADO", "P"), String.format(line, 3, "LOTE1", "C"),
				"INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OPE', " + CURRENT + ", 60)");
		Detail detail = run(request("5502", ""));
		assertEquals("0", code(detail));
		String sheet = (String) field(detail, "FILESUSPECT");
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(sheet))) {
			// Last row number 0 means a single row and no header: only sequence 1 qualifies.
			assertEquals(0, workbook.getSheetAt(0).getLastRowNum());
			HSSFRow row = workbook.getSheetAt(0).getRow(0);
			// The row carries card, sequence, batch code, value, SI for mode S, and the user's
			// person name with its accents kept.
			assertEquals(CARD1 + " 1 LOTE1 25.5 SI José Núñez", row.getCell(0).getStringCellValue() + " " + (int) row.getCell(2)
					.getNumericCellValue() + " " + row.getCell(4).getStringCellValue() + " " + row.getCell(5).getNumericCellValue() + " "
					+ row.getCell(10).getStringCellValue() + " " + row.getCell(12).getStringCellValue());
		}
		assertEquals("FINALIZADO", value("SELECT CODIGOARCHIVOLOTE FROM TARCHIVOLOTETRANSACCIONES WHERE SECUENCIA = 1"));
		assertEquals("LOTE1", value("SELECT CODIGOARCHIVOLOTE FROM TARCHIVOLOTETRANSACCIONES WHERE SECUENCIA = 3"));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		// The {0} of SUBJECT_SUSPECT is filled with the entity number, and the attachment is the
		// sheet's name plus .PGP.
		assertEquals("SOSPECHOSAS 0123", mails[0].getSubject());
		assertEquals(new File(sheet).getName() + ".PGP", ((MimeMultipart) mails[0].getContent()).getBodyPart(1).getFileName());
	}

	@Test
	void statisticalReportAnswersTheTotalsOfTheStatisticsFile() throws Exception {
		File est = new File("/TorraVio/uci/PRUEBA.EST");
		est.getParentFile().mkdirs();
		Files.write(est.toPath(), String.format("%-27s%s%n%-27s%s%n%-27s%s%n%-27s%s%n", "Debitos ATM", "1.234,50", "MOV. POS", "100,25",
				"Creditos ATM", "300,00", "Total lineas", "12").concat("FIN\n").getBytes());
		try {
			Detail detail = run(request("5504", ""));
			// Debits add ATM debits and POS movements, 1234.50 + 100.25 = 1334.75, credits take
			// the 300.00 of ATM credits, and the line total joins neither; compareTo ignores
			// scale.
			assertEquals(0, new BigDecimal("1334.75").compareTo((BigDecimal) field(detail, "TOTALDEBITO")));
			assertEquals(0, new BigDecimal("300.00").compareTo((BigDecimal) field(detail, "TOTALCREDITO")));
		} finally {
			assertTrue(est.delete());
		}
	}
}
