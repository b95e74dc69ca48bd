package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

/**
 * Writes a message to the program's log.
 */
public final class Debug {

	private Debug() {
	}

	/**
	 * Always logs at error level through the program's logger.
	 */
	public static void error(String message) {
		TorravioLogger.getLogger().error(message);
	}
}
