package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The dates the program shares: the end of validity of a current row (2999-12-31 00:00:00) and the
 * database's date and time.
 */
public final class ApplicationDates {

	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

	public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

	private static final ApplicationDates INSTANCE = new ApplicationDates();

	private static final AtomicLong LAST_MICROS = new AtomicLong();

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
		// Taking the date from getDBTimestamp also moves its sequence on.
		return Date.valueOf(getDBTimestamp().toLocalDateTime().toLocalDate());
	}

	/**
	 * To the microsecond, as the database keeps it, and never the same twice: rows keyed by their
	 * time (the files' log) that threads write within one microsecond stay apart.
	 */
	public static Timestamp getDBTimestamp() {
		long now = ChronoUnit.MICROS.between(Instant.EPOCH, Instant.now());
		// A reading at or behind the last one becomes last + 1: after 1000, a reading of 1000
		// gives 1001 and one of 1005 gives 1005. A clock that goes back cannot make times repeat
		// or fall.
		return Timestamp.from(Instant.EPOCH.plus(LAST_MICROS.accumulateAndGet(now, (last, n) -> Math.max(last + 1, n)), ChronoUnit.MICROS));
	}

	public java.util.Date getDataBaseDate() {
		return getDBDate();
	}
}
