package com.torravio.reports;

import com.torravio.dto.management.Detail;

/**
 * A command of a report transaction: ReportProcessor runs preReport before the design is filled
 * and postReport after, when field REPORTE holds the output.
 */
public interface ReportCommand {

	/**
	 * Returns the request to go on with; ReportProcessor hands it to the next command.
	 */
	Detail preReport(Detail pDetail) throws Exception;

	Detail postReport(Detail pDetail) throws Exception;
}
