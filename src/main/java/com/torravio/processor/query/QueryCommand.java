/*
 * Base type of query commands: QueryProcessor casts each command to it, and a null result keeps
 * the request.
 */
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.Command;

/**
 * A command of a query transaction.
 */
public abstract class QueryCommand extends Command {

	private static final long serialVersionUID = 1L;

	public abstract Detail execute(Detail pDetail) throws Exception;
}
