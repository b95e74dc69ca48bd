package com.torravio.dto.financial;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;

import com.torravio.dto.GeneralRequest;

/**
 * A request to post: the header of the request, the transaction whose items it posts, the items,
 * the document and description of its movements, and for a reversal the message it undoes.
 */
public class FinancialRequest extends GeneralRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and handed out as is: getItems returns this list, so a caller adding to it changes the
	 * request.
	 */
	private final List<ItemRequest> items = new ArrayList<ItemRequest>();

	private String document;

	private String description;

	private boolean changedebitbycredit;

	private boolean calculateprovision;

	private String mode;

	private Integer sequencemovement;

	private String identificationtype;

	private String identification;

	private Integer newaccountoffice;

	private Integer newaccountbranch;

	private String accountinNumber;

	public List<ItemRequest> getItems() {
		return items;
	}

	/**
	 * No check for null or duplicate items; insertion order is kept.
	 */
	public void addItem(ItemRequest item) {
		items.add(item);
	}

	/** The voucher number of the movements (the message id when none is given). */
	public String getAccountinNumber() {
		return accountinNumber;
	}

	public void setAccountinNumber(String accountinNumber) {
		this.accountinNumber = accountinNumber;
	}

	/** A copy of the request, with copies of its items. */
	public FinancialRequest cloneMe() {
		// Deep copy through Java serialization. The header, the response and every item are
		// copied, and every value reachable from the request must be Serializable, or the copy
		// fails.
		return (FinancialRequest) SerializationUtils.clone(this);
	}

	/**
	 * Clears in place, so a list got earlier from getItems is emptied too.
	 */
	public void cleanItems() {
		items.clear();
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Whether each item posts on the other side than its definition says. */
	public boolean isChangedebitbycredit() {
		return changedebitbycredit;
	}

	public void setChangedebitbycredit(boolean changedebitbycredit) {
		this.changedebitbycredit = changedebitbycredit;
	}

	public void setCalculateprovision(boolean calculateprovision) {
		this.calculateprovision = calculateprovision;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/** The last movement sequence of the message posted so far. */
	public Integer getSequencemovement() {
		return sequencemovement;
	}

	public void setSequencemovement(Integer sequencemovement) {
		this.sequencemovement = sequencemovement;
	}

	public void setIdentificationtype(String identificationtype) {
		this.identificationtype = identificationtype;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public void setNewaccountoffice(Integer newaccountoffice) {
		this.newaccountoffice = newaccountoffice;
	}

	public void setNewaccountbranch(Integer newaccountbranch) {
		this.newaccountbranch = newaccountbranch;
	}

	/**
	 * Camel-case alias of setMessageidreverse; both set the same header field.
	 */
	public void setMessageIdReverse(String messageIdReverse) {
		setMessageidreverse(messageIdReverse);
	}
}
