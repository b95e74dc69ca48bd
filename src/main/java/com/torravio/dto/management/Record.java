/*
 * Keeps a numbered row's fields in insertion order; addField and findFieldByNameCreate never add a
 * second field under a name already present.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table: its number and its fields.
 */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer number;

	private final List<Field> fields = new ArrayList<Field>();

	public Record() {
	}

	public Record(Integer number) {
		this.number = number;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Removes any field of the same name first, so the new field replaces it and moves to the end
	 * of the list.
	 */
	public void addField(Field field) {
		Field old = findFieldByName(field.getName());
		if (old != null) {
			fields.remove(old);
		}
		fields.add(field);
	}

	/** The field of that name (case ignored), or null. */
	public Field findFieldByName(String name) {
		return Detail.find(fields, name);
	}

	public Field findFieldByNameCreate(String name) {
		Field field = findFieldByName(name);
		if (field == null) {
			field = new Field(name, null);
			fields.add(field);
		}
		return field;
	}
}
