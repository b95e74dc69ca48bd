package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An item of a financial request: the item (rubro), the account that it moves, its amount (none:
 * the tariff gives it) and currency.
 */
public class ItemRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer item;

	private Integer accountcompany;

	private String account;

	private Integer subaccount;

	private BigDecimal amount;

	private String currency;

	private String accountstatus;

	private String origincurrency;

	public ItemRequest(Integer item, Integer accountcompany, String account, Integer subaccount, BigDecimal amount,
			String currency) {
		this.item = item;
		this.accountcompany = accountcompany;
		this.account = account;
		this.subaccount = subaccount;
		this.amount = amount;
		this.currency = currency;
	}

	public Integer getItem() {
		return item;
	}

	public Integer getAccountcompany() {
		return accountcompany;
	}

	public String getAccount() {
		return account;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setAccountstatus(String accountstatus) {
		this.accountstatus = accountstatus;
	}

	/** The currency that the item's amount comes in. */
	public void setOrigincurrency(String origincurrency) {
		this.origincurrency = origincurrency;
	}
}
