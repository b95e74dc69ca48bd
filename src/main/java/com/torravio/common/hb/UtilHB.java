package com.torravio.common.hb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;

import com.torravio.common.Helper;

/**
 * An HQL sentence on the current unit of work's session. Its parameters are kept by name and only
 * those that the sentence names are bound, so one set of bindings serves several sentences;
 * setSentence starts afresh. getObject gives the first row (null when there is none): the
 * entity, the scalar or an Object[] of the selected columns.
 */
public class UtilHB {

	private String sentence;

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	private boolean readonly;

	private Integer recordperpage;

	private Integer page;

	public UtilHB() {
	}

	public UtilHB(String sentence) {
		this.sentence = sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
		parameters.clear();
	}

	public void setString(String name, String value) {
		parameters.put(name, value);
	}

	public void setInteger(String name, Integer value) {
		parameters.put(name, value);
	}

	public void setLong(String name, Long value) {
		parameters.put(name, value);
	}

	public void setDate(String name, java.util.Date value) {
		parameters.put(name, value == null || value instanceof java.sql.Date ? value : new java.sql.Date(value.getTime()));
	}

	public void setTimestamp(String name, java.sql.Timestamp value) {
		parameters.put(name, value);
	}

	public void setParametersValue(Map<String, ?> values) {
		parameters.putAll(values);
	}

	/** Kept as the caller's hint: the rows read stay writable, since callers save what they read. */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setRecordperpage(Integer recordperpage) {
		this.recordperpage = recordperpage;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	@SuppressWarnings("rawtypes")
	private Query query() {
		Query query = Helper.getSession().createQuery(sentence);
		Set<String> names = query.getParameterMetadata().getNamedParameterNames();
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			if (names.contains(parameter.getKey())) {
				query.setParameter(parameter.getKey(), parameter.getValue());
			}
		}
		return query;
	}

	public Object getObject() {
		List<?> rows = query().setMaxResults(1).list();
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getList() {
		return new ArrayList<T>(query().list());
	}

	/**
	 * All the rows, or with paged the page of setPage (from 1) of setRecordperpage rows. A raw
	 * list, since callers cast it to the list of their rows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList getList(boolean paged) {
		Query<?> query = query();
		if (paged && recordperpage != null) {
			query.setFirstResult((page == null ? 0 : page - 1) * recordperpage);
			query.setMaxResults(recordperpage);
		}
		return new ArrayList(query.list());
	}

	public ScrollableResults getScroll() {
		return query().scroll();
	}

	public ScrollableResults getScroll(ScrollMode mode) {
		return query().scroll(mode);
	}
}
