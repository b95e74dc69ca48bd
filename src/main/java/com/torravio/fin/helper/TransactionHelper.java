/*
 * Keeps one TransactionData per thread; getTransactionData creates an empty one on first read in a
 * thread, so it never returns null.
 */
package com.torravio.fin.helper;

/**
 * The transaction data of the current thread's posting.
 */
public final class TransactionHelper {

	private static final ThreadLocal<TransactionData> DATA = new ThreadLocal<TransactionData>();

	private TransactionHelper() {
	}

	public static TransactionData getTransactionData() {
		if (DATA.get() == null) {
			DATA.set(new TransactionData());
		}
		return DATA.get();
	}

	/**
	 * Storing null makes the next read in this thread create a fresh instance.
	 */
	public static void setTransactionData(TransactionData transactionData) {
		DATA.set(transactionData);
	}
}
