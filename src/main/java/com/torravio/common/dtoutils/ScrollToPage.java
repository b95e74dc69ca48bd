package com.torravio.common.dtoutils;

import org.hibernate.ScrollableResults;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Fills a table of a query with one page of a scroll: its records become the scroll's rows, at
 * most the table's requested records, each with a field per column named as the columns given (in
 * the order of the select). The caller has placed the scroll at the page's first row.
 */
public class ScrollToPage {

	public ScrollToPage(ScrollableResults rs, Table table, String[] columns) {
		table.clearRecords();
		try {
			// The size is checked first, so no row past the page is consumed; zero requested
			// records leaves the table empty.
			while (table.getRecords().size() < table.getRequestedRecords() && rs.next()) {
				Record record = new Record();
				for (int i = 0; i < columns.length; i++) {
					// More column names than selected columns makes rs.get fail.
					record.addField(new Field(columns[i], rs.get(i)));
				}
				table.addRecord(record);
			}
		} finally {
			// The scroll is closed even when filling fails.
			rs.close();
		}
	}
}
