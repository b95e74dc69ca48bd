package com.torravio.fin.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;

/**
 * What a posting reads and leaves: the accounts that it moves, each read once, the receivables
 * that it leaves owed or collects, and the last posting done with it.
 */
public class TransactionData {

	private final Map<String, Taccount> accounts = new HashMap<String, Taccount>();

	private List<Treceiveaccount> treceiveaccount;

	private FinancialTransaction financialTransaction;

	/** The current row of the account, or null when there is none. */
	public Taccount getAccount(Integer company, String account) {
		// The key joins company and account with a colon, so 1 and "001" give "1:001".
		String key = company + ":" + account;
		// containsKey rather than a null test, so a missing account is also remembered and not
		// read again.
		if (!accounts.containsKey(key)) {
			accounts.put(key, new AccountHelper().getAccount(company, account));
		}
		return accounts.get(key);
	}

	/** The receivables left owed or collected, or null when there are none. */
	public List<Treceiveaccount> getTreceiveaccount() {
		// The list is created on the first add, so it stays null until something is owed or
		// collected.
		return treceiveaccount;
	}

	/** The last posting done with this data, or null. */
	public FinancialTransaction getFinancialTransaction() {
		return financialTransaction;
	}

	public void setFinancialTransaction(FinancialTransaction financialTransaction) {
		// Each posting overwrites this before its end commands run.
		this.financialTransaction = financialTransaction;
	}

	public void addTreceiveaccount(Treceiveaccount receivable) {
		if (treceiveaccount == null) {
			treceiveaccount = new ArrayList<Treceiveaccount>();
		}
		treceiveaccount.add(receivable);
	}
}
