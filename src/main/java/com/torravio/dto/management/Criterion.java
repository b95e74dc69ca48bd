package com.torravio.dto.management;

import java.io.Serializable;

/**
 * A condition of a table of a query: the value a column must have.
 */
public class Criterion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	/**
	 * The value is the criterion's text as read, kept as a String; nothing converts it to the
	 * column's type here.
	 */
	public Criterion(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
