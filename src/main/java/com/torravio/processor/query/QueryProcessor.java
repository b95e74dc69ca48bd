package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.RequestProcessor;

/**
 * Runs the query commands of a CON request's transaction in order.
 */
public class QueryProcessor {

	public Detail process(Detail pDetail) throws Exception {
		Detail detail = pDetail;
		for (Object command : RequestProcessor.commands(detail)) {
			// Every command of the transaction must be a QueryCommand, or the cast fails; a null
			// result keeps the current request.
			Detail result = ((QueryCommand) command).execute(detail);
			detail = result == null ? detail : result;
		}
		return detail;
	}
}
