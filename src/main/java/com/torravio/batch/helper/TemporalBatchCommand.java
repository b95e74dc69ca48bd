package com.torravio.batch.helper;

import com.torravio.dto.batch.BatchRequest;

/**
 * A command of an end-of-day batch that registers the accounts (and cards) that the batch's
 * processes must act on, before the accounts are processed.
 */
public interface TemporalBatchCommand {

	/**
	 * Registrations must be in the session before process flushes them for prepare.
	 */
	void execute(BatchRequest pBatchRequest) throws Exception;
}
