package com.torravio.processor.report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.base64.Base64OutputStream;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.RequestProcessor;
import com.torravio.reports.ReportCommand;

/**
 * Runs a REP request: the JasperReports design that field NAME names (reports/NAME.jrxml in the
 * resources), filled on the request's connection with the R_* fields and the request's company
 * (R_COMPANIA) as its parameters and exported as text (CSV; field TYPE says so). The
 * transaction's ReportCommands run before and after. With field COMODIN the output is written to a file named by that pattern ([reporte] the
 * design, [fechahora] the date and time) in the folder of setting reports.output, and REPORTE holds
 * the file's name; otherwise REPORTE holds the output in Base64.
 */
public class ReportProcessor {

	/**
	 * Extension of a written file and the value left in field TYPE.
	 */
	private static final String TYPE = "csv";

	public Detail process(Detail pDetail) throws Exception {
		Detail detail = pDetail;
		List<ReportCommand> commands = new ArrayList<ReportCommand>();
		// Commands that are not ReportCommands are skipped; the rest run in list order both before
		// and after the fill.
		for (Object command : RequestProcessor.commands(detail)) {
			if (command instanceof ReportCommand) {
				commands.add((ReportCommand) command);
			}
		}
		for (ReportCommand command : commands) {
			// Each preReport's result is the request passed on to the next, so a command may
			// replace it.
			detail = command.preReport(detail);
		}
		// Field NAME must be present; its design is compiled from the jrxml resource on every run.
		String name = detail.findFieldByName("NAME").getStringValue();
		JasperReport report;
		try (InputStream in = ReportProcessor.class.getClassLoader().getResourceAsStream("reports/" + name + ".jrxml")) {
			report = JasperCompileManager.compileReport(in);
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (Field field : detail.getFields()) {
			// Only fields whose names start with R_, in any case, become parameters, under their
			// names as given.
			if (field.getName().toUpperCase().startsWith("R_")) {
				parameters.put(field.getName(), value(report, field));
			}
		}
		// Put after the R_ fields, so it overrides an R_COMPANIA field of the request.
		parameters.put("R_COMPANIA", detail.getCompany());
		JasperPrint print = JasperFillManager.fillReport(report, parameters, Helper.getConnection());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setExporterInput(new SimpleExporterInput(print));
		// The CSV text is written out as UTF-8 bytes.
		exporter.setExporterOutput(new SimpleWriterExporterOutput(out, "UTF-8"));
		exporter.exportReport();
		Field pattern = detail.findFieldByName("COMODIN");
		if (pattern != null && pattern.getValue() != null) {
			// With NAME saldos, the pattern "[reporte]_[fechahora]" gives "saldos_", then 14
			// digits from year to second, then ".csv".
			String file = pattern.getStringValue().replace("[reporte]", name)
					.replace("[fechahora]", new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())) + "." + TYPE;
			File folder = new File(PropertiesHandler.getConfig("reports").getString("reports.output"));
			// Creates the folder and any missing parents; Files.write replaces a file of the same
			// name, so two runs in one second with the same pattern keep only the later output.
			folder.mkdirs();
			Files.write(new File(folder, file).toPath(), out.toByteArray());
			// Holds only the file's name, not the folder.
			detail.findFieldByNameCreate("REPORTE").setValue(file);
		} else {
			detail.findFieldByNameCreate("REPORTE").setValue(Base64OutputStream.codificar(out.toByteArray()));
		}
		// Set in both cases, file or Base64.
		detail.findFieldByNameCreate("TYPE").setValue(TYPE);
		for (ReportCommand command : commands) {
			// postReport sees REPORTE and TYPE already filled.
			detail = command.postReport(detail);
		}
		return detail;
	}

	/** The field's value in the class of the design's parameter of that name. */
	private static Object value(JasperReport report, Field field) {
		for (JRParameter parameter : report.getParameters()) {
			if (parameter.getName().equals(field.getName())) {
				return BeanManager.convertObject(field.getValue(), parameter.getValueClass());
			}
		}
		// A field the design does not declare is passed as it is, unconverted.
		return field.getValue();
	}
}
