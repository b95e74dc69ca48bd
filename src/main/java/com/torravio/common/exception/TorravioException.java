package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * Error of a request: its code and its message, whose {0}, {1} placeholders take the parameters.
 * The message starts with the code ("CODE:message"), so callers can read the code back from it.
 */
public class TorravioException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String text;

	public TorravioException(String code, String message) {
		this(code, message, null, new Object[0]);
	}

	public TorravioException(String code, String message, Object[] params) {
		this(code, message, null, params);
	}

	public TorravioException(String code, String message, Throwable cause, Object[] params) {
		// A null message gives "CODE:null".
		super(code + ":" + format(message, params), cause);
		this.code = code;
		this.text = format(message, params);
	}

	private static String format(String message, Object[] params) {
		// Without parameters the message is left as it is: "{0}" stays and quotes are not doubled.
		if (message == null || params == null || params.length == 0) {
			return message;
		}
		// Doubled quotes keep an apostrophe literal: "can't {0}" keeps "can't" instead of starting
		// a quoted part of the pattern.
		return MessageFormat.format(message.replace("'", "''"), params);
	}

	public String getCode() {
		return code;
	}

	/** The message without its code. */
	public String getText() {
		return text;
	}
}
