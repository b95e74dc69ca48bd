package com.torravio.processor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.batch.BatchProcessor;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.processor.query.QueryProcessor;
import com.torravio.processor.report.ReportProcessor;

/**
 * The start: runs each request file named on the command line (the XML form of a Detail) as one
 * unit of work and prints the response. With no file it only opens the database, creating its
 * tables. The request type says which processor runs it: MAN maintenance, CON query, REP report,
 * BAT end-of-day batch.
 */
public final class RequestProcessor {

	public static final String OK_MESSAGE = "TRANSACCION REALIZADA CORRECTAMENTE";

	private static final String UNKNOWN_ERROR = "999";

	private RequestProcessor() {
	}

	public static void main(String[] args) throws Exception {
		// Getting the session first opens the database and creates its tables, even when no file
		// is given.
		HbSession.getInstance();
		for (String file : args) {
			// A blank Detail is the response when the file cannot be read or parsed, so each file
			// still prints one response.
			Detail response = new Detail();
			try {
				String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
				response = process(new Detail(new XMLParser(text)));
			} catch (Exception e) {
				// Only reading, parsing and building the Detail reach here, because process
				// catches its own errors.
				response.setResponse(new GeneralResponse(UNKNOWN_ERROR, String.valueOf(e)));
			}
			System.out.println(response.toXml());
		}
	}

	/**
	 * Runs the request in its own session and transaction: committed when it succeeds, rolled
	 * back on an error, whose code and message the response then holds.
	 */
	public static Detail process(Detail detail) {
		// This starts as the incoming request, so when run fails, the error is written onto that
		// request.
		Detail response = detail;
		// RequestData holds the request for code running during this call. It is cleared in
		// finally so the next file does not see it.
		RequestData.setDetail(detail);
		try {
			Helper.beginTransaction();
			response = run(detail);
			Helper.commitTransaction();
			// A processor that set its own response keeps it. Only a response with none gets the
			// OK message.
			if (response.getResponse() == null) {
				response.setResponse(new GeneralResponse(GeneralResponse.OK, OK_MESSAGE));
			}
		} catch (Exception e) {
			// The rollback comes before the error response is built, so none of the unit of work
			// stays.
			Helper.rollbackTransaction();
			// The first TorravioException in the cause chain supplies the code and text. Any other
			// error is logged and reported as 999 with its toString.
			TorravioException error = torravioException(e);
			if (error != null) {
				response.setResponse(new GeneralResponse(error.getCode(), error.getText()));
			} else {
				TorravioLogger.getLogger().error(e);
				response.setResponse(new GeneralResponse(UNKNOWN_ERROR, String.valueOf(e)));
			}
		} finally {
			Helper.closeSession();
			RequestData.setDetail(null);
		}
		return response;
	}

	private static Detail run(Detail detail) throws Exception {
		String type = detail.getType();
		if ("MAN".equals(type)) {
			return new MaintenanceProcessor().process(detail);
		}
		if ("CON".equals(type)) {
			return new QueryProcessor().process(detail);
		}
		if ("REP".equals(type)) {
			return new ReportProcessor().process(detail);
		}
		if ("BAT".equals(type)) {
			return new BatchProcessor().process(detail);
		}
		throw new TorravioException("GEN001", "TIPO DE MENSAJE {0} NO SOPORTADO", new Object[] { type });
	}

	private static TorravioException torravioException(Throwable e) {
		// This walks outward from e and the first match wins, so a TorravioException wrapped in
		// other exceptions is still found.
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof TorravioException) {
				return (TorravioException) cause;
			}
		}
		return null;
	}

	/**
	 * The commands of the request's transaction, from commands.properties (key
	 * subsystem.transaction.version, value class[:parameter],...), each with its parameter.
	 */
	public static List<Object> commands(Detail detail) throws Exception {
		Configuration config = PropertiesHandler.getConfig("commands");
		// For example, subsystem 04, transaction 1001 and version 01 give the key "04.1001.01".
		String key = detail.getSubsystem() + "." + detail.getTransaction() + "." + detail.getVersion();
		String value = config.getString(key);
		if (value == null) {
			throw new TorravioException("GEN002", "TRANSACCION {0} NO DEFINIDA", new Object[] { key });
		}
		List<Object> commands = new ArrayList<Object>();
		// A blank value yields no commands rather than an error, while a missing key throws GEN002
		// above.
		for (String entry : value.trim().isEmpty() ? new String[0] : value.split(",")) {
			// Limit 2 splits only at the first colon, so "a.B:x:y" gives class a.B and parameter
			// "x:y".
			String[] parts = entry.trim().split(":", 2);
			// Each class needs an accessible no-argument constructor, and a new instance is made
			// per call.
			Object command = Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
			// A parameter given to a class that is not a Command is dropped.
			if (parts.length > 1 && command instanceof Command) {
				((Command) command).setParameter(parts[1].trim());
			}
			commands.add(command);
		}
		return commands;
	}
}
