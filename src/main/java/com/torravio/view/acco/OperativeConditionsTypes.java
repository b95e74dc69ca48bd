package com.torravio.view.acco;

/**
 * The operative conditions of an account, by code.
 */
public enum OperativeConditionsTypes {

	NORMAL("NOR");

	private final String status;

	OperativeConditionsTypes(String status) {
		this.status = status;
	}

	/**
	 * The code of the condition, such as NOR.
	 */
	public String getStatus() {
		return status;
	}
}
