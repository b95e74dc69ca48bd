package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

/**
 * Header of a request: its type (MAN, CON, REP, BAT), the transaction it names and who sends it.
 */
public abstract class GeneralRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String subsystem;
	private String transaction;
	private String version;
	private Integer company;
	private String user;
	private String channel;
	private Integer originbranch;
	private Integer originoffice;
	private Date accountingdate;
	private String messageid;
	private String messageidreverse;
	private String reverse = "0";
	private GeneralResponse response;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The subsystem and transaction, as "16:2100". */
	public String getRealtransaction() {
		return subsystem + ":" + transaction;
	}

	public Integer getCompany() {
		return company;
	}

	public void setCompany(Integer company) {
		this.company = company;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Integer getOriginbranch() {
		return originbranch;
	}

	public Integer getOriginBranch() {
		return originbranch;
	}

	public void setOriginbranch(Integer originbranch) {
		this.originbranch = originbranch;
	}

	public void setOriginBranch(Integer originbranch) {
		this.originbranch = originbranch;
	}

	public Integer getOriginoffice() {
		return originoffice;
	}

	public Integer getOriginOffice() {
		return originoffice;
	}

	public void setOriginoffice(Integer originoffice) {
		this.originoffice = originoffice;
	}

	public void setOriginOffice(Integer originoffice) {
		this.originoffice = originoffice;
	}

	public Date getAccountingdate() {
		return accountingdate;
	}

	public Date getAccountingDate() {
		return accountingdate;
	}

	public void setAccountingdate(Date accountingdate) {
		this.accountingdate = accountingdate;
	}

	public String getMessageid() {
		return messageid;
	}

	public String getMessageId() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getMessageidreverse() {
		return messageidreverse;
	}

	public void setMessageidreverse(String messageidreverse) {
		this.messageidreverse = messageidreverse;
	}

	public String getReverse() {
		return reverse;
	}

	public void setReverse(String reverse) {
		this.reverse = reverse;
	}

	public boolean isReverse() {
		return "1".equals(reverse);
	}

	public GeneralResponse getResponse() {
		return response;
	}

	public void setResponse(GeneralResponse response) {
		this.response = response;
	}
}
