package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

/**
 * Reads accounts.
 */
public class AccountHelper {

	/** The current row of the account, or null when there is none. */
	public Taccount getAccount(Integer company, String account) {
		// The current row is the one whose expiry is the default expiry timestamp. The key order
		// is account, expiry, company.
		return (Taccount) Helper.getBean(Taccount.class,
				new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company));
	}
}
