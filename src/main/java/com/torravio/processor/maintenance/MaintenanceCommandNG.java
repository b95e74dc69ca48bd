package com.torravio.processor.maintenance;

import com.torravio.processor.Command;

/**
 * A command of a maintenance transaction whose @In fields the processor fills from the request.
 */
public abstract class MaintenanceCommandNG extends Command {

	private static final long serialVersionUID = 1L;

	public abstract void executeNormal() throws Exception;

	public abstract void executeReverse() throws Exception;
}
