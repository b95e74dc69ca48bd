/*
 * Conversion tries the classes in a fixed order: a value already of the target class is returned
 * as it is, String takes the plain text, and each other class parses the trimmed text.
 */
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Timestamp;

import com.torravio.common.helper.Dates;

/**
 * Converts a value to the class that a caller needs: numbers, texts and dates in their usual
 * forms ("yyyy-MM-dd" for a date). Null, and a blank text for a non-text class, give null.
 */
public final class BeanManager {

	private BeanManager() {
	}

	public static Object convertObject(Object value, Class<?> target) {
		if (value == null || target.isInstance(value)) {
			return value;
		}
		if (target == String.class) {
			if (value instanceof BigDecimal) {
				return ((BigDecimal) value).toPlainString();
			}
			return value.toString();
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (target == Integer.class) {
			// Parsing through BigDecimal accepts "12.0" as 12, while "12.5" or a value out of
			// range throws ArithmeticException.
			return new BigDecimal(text).intValueExact();
		}
		if (target == Long.class) {
			return new BigDecimal(text).longValueExact();
		}
		if (target == BigDecimal.class) {
			return new BigDecimal(text);
		}
		if (target == Double.class) {
			return Double.valueOf(text);
		}
		if (target == Boolean.class) {
			// Only "1" or "true" in any letter case give true; any other text gives false.
			return "1".equals(text) || Boolean.parseBoolean(text);
		}
		if (target == java.sql.Date.class || target == java.util.Date.class) {
			if (value instanceof java.util.Date) {
				return new java.sql.Date(((java.util.Date) value).getTime());
			}
			// Only the first ten characters are read, so "yyyy-MM-dd hh:mm:ss" gives its day;
			// shorter text throws.
			return java.sql.Date.valueOf(text.substring(0, 10));
		}
		if (target == Timestamp.class) {
			if (value instanceof java.util.Date) {
				return new Timestamp(((java.util.Date) value).getTime());
			}
			// A ten-character date gets midnight added; longer text must already be in Timestamp's
			// own form.
			return text.length() == 10 ? Timestamp.valueOf(text + " 00:00:00") : Timestamp.valueOf(text);
		}
		if (target == Dates.class) {
			return new Dates((java.util.Date) convertObject(value, java.sql.Date.class));
		}
		// Any class not listed above is refused.
		throw new IllegalArgumentException("No conversion of " + value.getClass().getName() + " to " + target.getName());
	}
}
