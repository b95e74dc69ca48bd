package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

/**
 * A command that runs when a posting of its transaction ends (commands.properties, key
 * end.&lt;subsystem&gt;.&lt;transaction&gt;.&lt;version&gt;), with the voucher of the posting.
 */
public interface EndTransactionCommand {

	/**
	 * Runs after all movements are written. Its exception stops the remaining commands.
	 */
	void executeNormal(Voucher voucher) throws Exception;

	/**
	 * Runs instead of executeNormal when the request is a reversal.
	 */
	void executeReverse(Voucher voucher) throws Exception;
}
