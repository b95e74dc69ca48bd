package com.torravio.fin.helper;

/**
 * The subsystems of the bank, by code.
 */
public enum SubsystemTypes {

	VIEW("04"),
	DEBITCARD("16");

	private final String code;

	SubsystemTypes(String code) {
		this.code = code;
	}

	/**
	 * The codes are strings with a leading zero, so compare them as text.
	 */
	public String getCode() {
		return code;
	}
}
