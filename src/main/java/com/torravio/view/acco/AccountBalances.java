/*
 * Works out the three balances once, in the constructor, from the balance that the current
 * transaction's BalanceData holds and one HQL sum of later movements; the getters only return
 * them.
 */
package com.torravio.view.acco;

import java.math.BigDecimal;
import java.util.List;
import java.sql.Date;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountbalance;

/**
 * The balances of an account at a date (its balance less the movements after it): accounting,
 * effective (less what is not yet cleared) and available (less what is held).
 */
public class AccountBalances {

	/**
	 * Movements are grouped by debit or credit side, and only those with an accounting date
	 * strictly after the given date count, so the date's own movements stay in the result.
	 */
	private static final String HQL_LATER = "select t.debitocredito, sum(t.valormonedacuenta) from com.torravio.hb.persistence.fin.Tmovement t "
			+ "where t.cpersona_compania = :company and t.ccuenta = :account and t.fcontable > :date group by t.debitocredito";

	private final BigDecimal accountant;

	private final BigDecimal effective;

	private final BigDecimal available;

	public AccountBalances(Taccount account, Date date) {
		Taccountbalance balance = TransactionBalance.getBalanceData().getBalance(account.getPk().getCpersona_compania(),
				account.getPk().getCcuenta());
		UtilHB utilHB = new UtilHB(HQL_LATER);
		utilHB.setInteger("company", account.getPk().getCpersona_compania());
		utilHB.setString("account", account.getPk().getCcuenta());
		utilHB.setDate("date", date);
		BigDecimal later = BigDecimal.ZERO;
		List<Object[]> sides = utilHB.getList();
		for (Object[] side : sides) {
			// Later credits add and later debits subtract, so taking the sum off undoes them: on
			// 500 with a later credit of 100 and a debit of 30, later is 70 and accountant is 430.
			later = "C".equals(side[0]) ? later.add((BigDecimal) side[1]) : later.subtract((BigDecimal) side[1]);
		}
		accountant = balance.getSaldocontable().subtract(later);
		// Each balance builds on the one before, so available also has the uncleared amount taken
		// off.
		effective = accountant.subtract(balance.getSaldocanje());
		available = effective.subtract(balance.getSaldobloqueado());
	}

	public BigDecimal getAccountant() {
		return accountant;
	}

	public BigDecimal getEffective() {
		return effective;
	}

	public BigDecimal getAvailable() {
		return available;
	}
}
