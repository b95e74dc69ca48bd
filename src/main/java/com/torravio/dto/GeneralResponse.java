package com.torravio.dto;

import java.io.Serializable;

/**
 * The answer of a request: a code ("0" when it succeeded) and its message.
 */
public class GeneralResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes are strings, so compare with OK.equals(code), not ==.
	 */
	public static final String OK = "0";

	private String code;

	private String message;

	/**
	 * There are no setters, so a response is replaced, never changed.
	 */
	public GeneralResponse(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
