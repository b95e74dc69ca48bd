/*
 * Holds one BalanceData per thread: getBalanceData creates it on first use, and setBalanceData
 * replaces it, so the next posting on that thread reads its balance rows afresh.
 */
package com.torravio.balance.helper;

/**
 * The balance data of the current thread's posting.
 */
public final class TransactionBalance {

	private static final ThreadLocal<BalanceData> DATA = new ThreadLocal<BalanceData>();

	private TransactionBalance() {
	}

	public static BalanceData getBalanceData() {
		if (DATA.get() == null) {
			DATA.set(new BalanceData());
		}
		return DATA.get();
	}

	public static void setBalanceData(BalanceData balanceData) {
		DATA.set(balanceData);
	}
}
