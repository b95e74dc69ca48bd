/*
 * Prepares and post-processes a card text file report. Before generation it adds three company
 * parameters as fields, each padded with spaces to a fixed width. After generation it rewrites the
 * Base64 report body as plain lines without quotes or commas and marks it as txt. It then runs the
 * detail through the maintenance processor.
 */
package com.torravio.debitcard.reports;

import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.base64.Base64OutputStream;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.reports.ReportCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

public class GenerateBGCardFile implements ReportCommand {

	public Detail postReport(final Detail pDetail) throws Exception {
		removeDoblePointHead(pDetail);
		// The type is MAN only for the maintenance pass and is set back to REP afterwards.
		pDetail.setType("MAN");
		final MaintenanceProcessor process = new MaintenanceProcessor();
		process.process(pDetail);
		pDetail.setType("REP");
		return pDetail;
	}

	public Detail preReport(final Detail pDetail) throws Exception {
		process(pDetail);
		return pDetail;
	}

	private void process(final Detail pDetail) throws Exception {
		addParameters(pDetail, "R_CODIGOEMPRESA", 3);
		addParameters(pDetail, "R_CUENTAEMPRESA", 10);
		addParameters(pDetail, "R_NOMBREEMPRESA", 38);
	}

	private void addParameters(final Detail pDetail, final String nombreParametro, final int repeat)
			throws Exception {
		String parametro = ParameterHelper.getInstance().obtainParameterText(nombreParametro, pDetail.getCompany());
		// Pads to the given width: a 4-character value with width 10 gets 6 spaces. A longer value
		// gives a non-positive count, for which StringUtils.repeat returns an empty string, so the
		// value is kept whole rather than cut.
		parametro = parametro + StringUtils.repeat(" ", repeat - parametro.length());
		pDetail.addField(new Field(nombreParametro, parametro));
	}

	private void removeDoblePointHead(final Detail pDetail) throws IOException {
		String contenido = pDetail.findFieldByName("REPORTE").getStringValue();
		if (contenido != null) {
			String lineaContenido = "";
			String cadenaFormato = "";
			final byte[] decoContenido64 = Base64InputStream.decodificar(contenido);
			final InputStream inputStreamContenido = new ByteArrayInputStream(decoContenido64);
			final InputStreamReader isr = new InputStreamReader(inputStreamContenido);
			final BufferedReader readerContenido = new BufferedReader(isr);
			// readLine returns null at the end of input. isBlank treats null as blank, so the last
			// pass appends nothing and the loop stops. Blank lines are dropped as well.
			do {
				lineaContenido = readerContenido.readLine();
				if (!StringUtils.isBlank(lineaContenido)) {
					// Each quote becomes a space, so the line keeps its length, while each comma
					// is removed and shortens the line by one.
					lineaContenido = lineaContenido.replaceAll("\"", " ");
					lineaContenido = lineaContenido.replaceAll(",", "");
					cadenaFormato = cadenaFormato + lineaContenido + "\n";
				}
			} while (lineaContenido != null);
			// Both the reader and getBytes use the platform default charset.
			contenido = Base64OutputStream.codificar(cadenaFormato.getBytes());
			pDetail.findFieldByName("REPORTE").setValue(contenido);
		}
		// TYPE is set to txt even when there is no report body.
		pDetail.findFieldByName("TYPE").setValue("txt");
	}
}
