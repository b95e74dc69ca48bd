package com.torravio.balance.helper;

import java.util.HashMap;
import java.util.Map;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccountbalance;
import com.torravio.hb.persistence.acco.TaccountbalanceKey;

/**
 * The balance rows that a posting reads and moves, each read once; an account without a row has a
 * new one at zero.
 */
public class BalanceData {

	/**
	 * Lookups only hit when TaccountbalanceKey compares by value, since every call builds a new
	 * key.
	 */
	private final Map<TaccountbalanceKey, Taccountbalance> balances = new HashMap<TaccountbalanceKey, Taccountbalance>();

	public Taccountbalance getBalance(Integer company, String account) {
		TaccountbalanceKey key = new TaccountbalanceKey(account, company);
		if (!balances.containsKey(key)) {
			Taccountbalance balance = (Taccountbalance) Helper.getBean(Taccountbalance.class, key);
			// A missing row is kept as a new unsaved object, so later calls for that key share it
			// and do not read again.
			balances.put(key, balance == null ? new Taccountbalance(key) : balance);
		}
		return balances.get(key);
	}
}
