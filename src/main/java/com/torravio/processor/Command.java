package com.torravio.processor;

import java.io.Serializable;

/**
 * A command of a transaction, with the parameter that commands.properties gives it.
 */
public abstract class Command implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This stays null when the commands.properties entry has no ":parameter" part.
	 */
	private String parameter;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
