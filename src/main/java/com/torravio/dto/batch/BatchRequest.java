package com.torravio.dto.batch;

import java.io.Serializable;
import java.sql.Date;

/**
 * The values of an end-of-day batch request: the company, the accounting date with the previous and
 * the next one, the subsystem and the batch transaction, and the account being processed.
 */
public class BatchRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer company;

	private final Date accountingdate;

	private final Date previousaccountingdate;

	private final Date nextaccountingdate;

	private final String subsystem;

	private final String transaction;

	private final String version;

	private String account;

	/**
	 * All values but the account are final and set here once. The account starts as null and is
	 * the only value that changes after construction.
	 */
	public BatchRequest(Integer company, Date accountingdate, Date previousaccountingdate, Date nextaccountingdate,
			String subsystem, String transaction, String version) {
		this.company = company;
		this.accountingdate = accountingdate;
		// The dates are stored as given, not copied. java.sql.Date is mutable, so a caller
		// changing one changes it here too.
		this.previousaccountingdate = previousaccountingdate;
		this.nextaccountingdate = nextaccountingdate;
		this.subsystem = subsystem;
		this.transaction = transaction;
		this.version = version;
	}

	public Integer getCompany() {
		return company;
	}

	public Date getAccountingdate() {
		return accountingdate;
	}

	public Date getPreviousaccountingdate() {
		return previousaccountingdate;
	}

	public Date getNextaccountingdate() {
		return nextaccountingdate;
	}

	/** The subsystem whose processes the batch runs (and whose events it posts). */
	public String getSubsystem() {
		return subsystem;
	}

	/** The subsystem of the batch transaction: the batch runs the processes of its own subsystem. */
	public String getTransactionSubsystem() {
		return subsystem;
	}

	public String getTransactionCode() {
		return transaction;
	}

	public String getTransactionversion() {
		return version;
	}

	/** The account being processed. */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
