/*
 * Each lookup reads the name from the "financial" configuration through PropertiesHandler at call
 * time; the single instance holds no state of its own.
 */
package com.torravio.fin.helper;

import com.torravio.common.properties.PropertiesHandler;

/**
 * The financial settings (financial.properties), such as the local currency.
 */
public final class FinancialParameters {

	private static final FinancialParameters INSTANCE = new FinancialParameters();

	private FinancialParameters() {
	}

	public static FinancialParameters getInstance() {
		return INSTANCE;
	}

	public String getStringValue(String name) {
		return PropertiesHandler.getConfig("financial").getString(name);
	}
}
