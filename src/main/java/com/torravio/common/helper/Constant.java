/*
 * Shared BigDecimal and Integer constants for zero and one, plus the subaccount number given to
 * postings; the private constructor blocks instances.
 */
package com.torravio.common.helper;

import java.math.BigDecimal;

/**
 * Shared constant values.
 */
public final class Constant {

	public static final BigDecimal BD_ZERO = new BigDecimal(0);

	public static final BigDecimal BD_ONE = new BigDecimal(1);

	public static final Integer BD_ZERO_INTEGER = 0;

	public static final Integer BD_ONE_INTEGER = 1;

	/** The subaccount of a posting. */
	public static final Integer BD_SUBACCOUNT = 0;

	private Constant() {
	}
}
