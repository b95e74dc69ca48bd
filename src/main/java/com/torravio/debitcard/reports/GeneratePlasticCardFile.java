/*
 * Generates the LOGICCARD report, used for debit card manufacturing, inside a maintenance command.
 * It sets the detail up as a report request with a file name pattern and an issue date, then runs
 * the report processor. It answers with a success response naming the returned file, or throws
 * when no name comes back.
 */
package com.torravio.debitcard.reports;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;

public class GeneratePlasticCardFile extends MaintenanceCommand {
	
	private ReportProcessor reportp;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// A new processor is stored on each call; process reads it from this field, so it must be
		// set before process runs.
		reportp = new ReportProcessor();
		
		pDetail.setType("REP");
		
		Field ffilename = pDetail.findFieldByName("COMODIN");
		
		if ( ffilename == null ) {
			// COMODIN gets the same pattern whether or not the field already existed.
			ffilename = new Field("COMODIN", "[reporte][fechahora]");
			pDetail.addField(ffilename);
		} else {
			ffilename.setValue("[reporte][fechahora]");
		}
		
		pDetail.addField(new Field("R_FEMISION", pDetail.getAccountingdate() ));
		
		String filename = process("LOGICCARD", pDetail);
		
		// A null name means either an empty REPORTE value or a failure caught in process; both
		// lead to the DIV258 exception.
		if ( filename != null ) {
			pDetail.setResponse(new GeneralResponse(
					"DIV257", "SE GENERO EL ARCHIVO SATISFACTORIAMENTE: "+filename));
			pDetail.setType("MAN");
			return pDetail;
		}
		
		throw new TorravioException("DIV258", "ERROR AL GENERAR EL ARCHIVO PARA FABRICACION DE TARJETAS DE DEBITO");
	}
	
	private String process(String pReport, Detail pDetail) {
		Detail report_result = null;		
		
		pDetail.findFieldByName("NAME").setValue(pReport);
		
		try {
			report_result = reportp.process(pDetail);
			return (String)report_result.findFieldByName( "REPORTE" ).getValue();
		} catch (Exception e) {
			// The failure is only printed, and the caller receives null.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
