package com.torravio.fin.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;

/**
 * What a posting reads and leaves: the accounts that it moves, each read once, and the receivables
 * that it leaves owed or collects.
 */
public class TransactionData {

	private final Map<String, Taccount> accounts = new HashMap<String, Taccount>();

	private List<Treceiveaccount> treceiveaccount;

	/** The current row of the account, or null when there is none. */
	public Taccount getAccount(Integer company, String account) {
		String key = company + ":" + account;
		if (!accounts.containsKey(key)) {
			accounts.put(key, new AccountHelper().getAccount(company, account));
		}
		return accounts.get(key);
	}

	/** The receivables left owed or collected, or null when there are none. */
	public List<Treceiveaccount> getTreceiveaccount() {
		return treceiveaccount;
	}

	public void addTreceiveaccount(Treceiveaccount receivable) {
		if (treceiveaccount == null) {
			treceiveaccount = new ArrayList<Treceiveaccount>();
		}
		treceiveaccount.add(receivable);
	}
}
