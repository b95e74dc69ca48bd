package com.torravio.general.helper;

import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;

/**
 * General reads of the bank's data.
 */
public final class GeneralHelper {

	private static final GeneralHelper INSTANCE = new GeneralHelper();

	private GeneralHelper() {
	}

	public static GeneralHelper getInstance() {
		return INSTANCE;
	}

	/** The current row of the account, or null. */
	public Taccount getTaccount(String account, Integer company) {
		// AccountHelper takes company first and account second, the reverse of this method's
		// parameters.
		return new AccountHelper().getAccount(company, account);
	}
}
