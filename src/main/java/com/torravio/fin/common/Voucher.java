package com.torravio.fin.common;

import java.util.List;

import com.torravio.dto.financial.FinancialRequest;

/**
 * What a posting leaves: its request and its items, each with its movement.
 */
public class Voucher {

	private final FinancialRequest financialRequest;

	private final List<Item> items;

	public Voucher(FinancialRequest financialRequest, List<Item> items) {
		// Items come in ascending sequence order. The request already carries the last sequence
		// written.
		this.financialRequest = financialRequest;
		this.items = items;
	}

	public FinancialRequest getFinancialRequest() {
		return financialRequest;
	}

	public List<Item> getItems() {
		return items;
	}
}
