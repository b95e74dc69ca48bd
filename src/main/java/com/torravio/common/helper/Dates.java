package com.torravio.common.helper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic on one date.
 */
public class Dates {

	private final Calendar calendar = Calendar.getInstance();

	public Dates(java.util.Date date) {
		calendar.setTime(date);
	}

	public void addField(int calendarField, int amount) {
		calendar.add(calendarField, amount);
	}

	/** Adds a period given in days, as whole months where it is a multiple of 30 days. */
	public void addMonthBased(int days) {
		// Multiples of 30 become calendar months, so 60 days from 31 January gives 31 March. Month
		// ends are clamped: 30 days from 31 January gives the last day of February.
		if (days % 30 == 0) {
			calendar.add(Calendar.MONTH, days / 30);
		} else {
			calendar.add(Calendar.DATE, days);
		}
	}

	/** The days from the other date to this one. */
	public Integer substract(Dates other) {
		long millis = getDate().getTime() - other.getDate().getTime();
		// Rounded, not truncated, so a day that is an hour shorter or longer at a daylight saving
		// change still counts as one whole day.
		return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
	}

	public java.sql.Date getDate() {
		return new java.sql.Date(calendar.getTimeInMillis());
	}
}
