package com.torravio.batch.helper;

import java.util.Map;

import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;

/**
 * A command of an end-of-day batch run on each pending account, with the actions registered for
 * that account by process code (a process that is absent was not registered).
 */
public interface ProcessorAccountBatchCommand {

	/**
	 * Runs inside the account's savepoint; throwing undoes every command's work for that account.
	 */
	void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> process) throws Exception;
}
