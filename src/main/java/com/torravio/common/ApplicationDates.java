package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The dates the program shares: the end of validity of a current row (2999-12-31 00:00:00) and the
 * database's date and time.
 */
public final class ApplicationDates {

	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

	public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

	private static final ApplicationDates INSTANCE = new ApplicationDates();

	private ApplicationDates() {
	}

	public static ApplicationDates getInstance() {
		return INSTANCE;
	}

	public static Timestamp getDefaultExpiryTimestamp() {
		return DEFAULT_EXPIRY_TIMESTAMP;
	}

	public static Date getDefaultExpiryDate() {
		return DEFAULT_EXPIRY_DATE;
	}

	/** The database's date (the database runs on this machine's clock). */
	public static Date getDBDate() {
		return Date.valueOf(getDBTimestamp().toLocalDateTime().toLocalDate());
	}

	public static Timestamp getDBTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	public java.util.Date getDataBaseDate() {
		return getDBDate();
	}
}
