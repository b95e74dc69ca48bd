package com.torravio.view.common;

import java.math.BigDecimal;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.prod.Tminimumbalance;
import com.torravio.hb.persistence.prod.TminimumbalanceKey;

/**
 * Rules of the bank's demand-deposit products.
 */
public final class ViewHelper {

	private static final ViewHelper INSTANCE = new ViewHelper();

	private ViewHelper() {
	}

	public static ViewHelper getInstance() {
		return INSTANCE;
	}

	/** The minimum balance that an account of the product must keep, or null when it has none. */
	public BigDecimal minimunBalance(String cgrupoproducto, String cproducto, String cmoneda, String ctipobanca, String csubsistema,
			Integer company) {
		// Only the row in force, whose validity is the default expiry timestamp; the key takes
		// company and subsystem first, not this method's parameter order.
		Tminimumbalance minimum = (Tminimumbalance) Helper.getBean(Tminimumbalance.class, new TminimumbalanceKey(company, csubsistema,
				cgrupoproducto, cproducto, cmoneda, ctipobanca, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
		// Null means the product has no minimum, not a minimum of zero.
		return minimum == null ? null : minimum.getSaldominimo();
	}
}
