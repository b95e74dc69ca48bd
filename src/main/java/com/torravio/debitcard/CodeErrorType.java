/*
 * Pairs each status name with a response code string; getCode(String) finds the entry by name and
 * getCode() returns its code, so "NOBALANCE" leads to "051".
 */
package com.torravio.debitcard;

public enum CodeErrorType 
{
	OK("OK","000"),
	OVERFLOWTOTALQUOTA("OVERFLOWTOTALQUOTA","065"),
	OVERFLOWQUOTA("OVERFLOWQUOTA","061"),
	BLOCKEDCARD("BLOCKEDCARD","062"),
	CANCELCARD("CANCELCARD","054"),
	CARDHELD ("CARDHELD","067"),
	CUSTODY("CUSTODY","042"),
	CANCELACCOUNT("CANCELACCOUNT","024"),
	NOBALANCE("NOBALANCE","051"),
	BLOCKEDACCOUNT("BLOCKEDACCOUNT","025"),
	NOVALIDACCOUNT("NOVALIDACCOUNT","023"),
	NOVALIDCARD("NOVALIDCARD","014"),
	QUERYTRANSACTION("QUERYTRANSACTION","32"),
	UNDEFINED("UNDEFINED","080");
	
	private String estatus;
	private String code;
	
	private CodeErrorType(String estatus, String code) 
	{
		this.estatus = estatus;
		this.code = code;
	}
	
	
	/**
	 * Compares the given name with every entry's estatus; the names are distinct, so at most one
	 * matches, and an unknown name returns null.
	 */
	public static CodeErrorType getCode(String status) throws Exception
	{
		CodeErrorType []codeErrorType = values();
		CodeErrorType pCodeErrorType = null;
		for (CodeErrorType obj : codeErrorType) 
		{
			if(obj.estatus.compareTo(status)==0)
			{
				pCodeErrorType = obj;
			}
		}
		
		return pCodeErrorType;
	}
	
	public String getCode() throws Exception
	{
		return this.code;
	}

	public String getEstatus() throws Exception 
	{
		return this.estatus;
	}
	
	
}
