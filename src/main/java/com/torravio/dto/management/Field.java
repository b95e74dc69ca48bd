/*
 * Holds one named value together with the value it was created with, so a caller can compare the
 * current value against the original after changes; the typed getters convert the current value on
 * each call.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import com.torravio.common.BeanManager;

/**
 * A named value of a request or of a record; it keeps the value it arrived with as its old value.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	/**
	 * Set only by the constructor or setOldValue; setValue leaves it alone, so after setValue(5)
	 * on a field made with 3 the old value is still 3.
	 */
	private Object oldValue;

	public Field(String name, Object value) {
		this.name = name;
		this.value = value;
		this.oldValue = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public String getStringValue() {
		return (String) BeanManager.convertObject(value, String.class);
	}

	public Integer getIntegerValue() {
		return (Integer) BeanManager.convertObject(value, Integer.class);
	}

	public Long getLongValue() {
		return (Long) BeanManager.convertObject(value, Long.class);
	}

	public BigDecimal getBigDecimalValue() {
		return (BigDecimal) BeanManager.convertObject(value, BigDecimal.class);
	}

	public Timestamp getRealTimestampValue() {
		return (Timestamp) BeanManager.convertObject(value, Timestamp.class);
	}
}
