/*
 * Carries one table of a request: paging settings, query criteria and rows, kept in lists that the
 * getters hand out directly, so callers change the table's own lists. Rows without a number are
 * numbered by position as they are added, and criteria and rows are found by name or number with a
 * linear scan.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of a request: the rows it carries, the criteria of a query and the page asked for. A
 * read-only table is not saved after a maintenance.
 */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String alias;

	private boolean readonly;

	private boolean financial;

	/**
	 * Paging starts at page 1 with 10 records a page unless set.
	 */
	private Integer pageNumber = 1;

	private Integer requestedRecords = 10;

	private final List<Criterion> criteria = new ArrayList<Criterion>();

	private final List<Record> records = new ArrayList<Record>();

	public Table(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isFinancial() {
		return financial;
	}

	public void setFinancial(boolean financial) {
		this.financial = financial;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getRequestedRecords() {
		return requestedRecords;
	}

	public void setRequestedRecords(Integer requestedRecords) {
		this.requestedRecords = requestedRecords;
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	public void addCriterion(Criterion criterion) {
		criteria.add(criterion);
	}

	/**
	 * Returns the first criterion whose name matches, case ignored, or null.
	 */
	public Criterion findCriterionByName(String name) {
		for (Criterion criterion : criteria) {
			if (criterion.getName().equalsIgnoreCase(name)) {
				return criterion;
			}
		}
		return null;
	}

	public List<Record> getRecords() {
		return records;
	}

	public void addRecord(Record record) {
		// An unnumbered record takes the count of rows before it: added to a table of 2 rows it
		// gets number 2, and the first one in an empty table gets 0.
		if (record.getNumber() == null) {
			record.setNumber(records.size());
		}
		records.add(record);
	}

	public void clearRecords() {
		records.clear();
	}

	public Record findRecordByNumber(Integer number) {
		for (Record record : records) {
			if (number.equals(record.getNumber())) {
				return record;
			}
		}
		return null;
	}
}
