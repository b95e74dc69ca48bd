package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.Command;

/**
 * A command of a maintenance transaction; a reverse request runs executeReverse.
 */
public abstract class MaintenanceCommand extends Command {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the request to go on with; null keeps the one passed in.
	 */
	public abstract Detail executeNormal(Detail pDetail) throws Exception;

	public abstract Detail executeReverse(Detail pDetail) throws Exception;
}
