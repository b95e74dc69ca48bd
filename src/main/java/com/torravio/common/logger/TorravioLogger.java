/*
 * One shared wrapper around the java.util.logging logger "com.torravio". info logs the message's
 * text at INFO, debug at FINE and error at SEVERE.
 */
package com.torravio.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, on standard error.
 */
public final class TorravioLogger {

	private static final TorravioLogger INSTANCE = new TorravioLogger();

	private final Logger logger = Logger.getLogger("com.torravio");

	private TorravioLogger() {
	}

	public static TorravioLogger getLogger() {
		return INSTANCE;
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void debug(Object message) {
		log(Level.FINE, message);
	}

	public void error(Object message) {
		log(Level.SEVERE, message);
	}

	/**
	 * A Throwable goes in as the thrown object, so the handler can print its stack trace, with its
	 * own message as the text; info does not do this.
	 */
	private void log(Level level, Object message) {
		if (message instanceof Throwable) {
			logger.log(level, ((Throwable) message).getMessage(), (Throwable) message);
		} else {
			logger.log(level, String.valueOf(message));
		}
	}
}
