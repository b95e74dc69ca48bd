/*
 * Maps each two-letter file code to the fully qualified name of the command class that handles
 * that file.
 */
package com.torravio.debitcard;

public enum FilesBBTypes {
	
	FILETC("TC", "com.torravio.debitcard.maintenance.DebitCardAccountFile"),
	
	FILECT("CT", "com.torravio.debitcard.maintenance.AccountsFile"),
	
	FILETJ("TJ", "com.torravio.debitcard.maintenance.NewCardsFile"),
	
	FILESP("SP", "com.torravio.debitcard.maintenance.CustomizingSolicitudeFile"),
	
	FILEVS("VS","com.torravio.debitcard.maintenance.VSDCSolicitudFile");

	private String code;
	
	private String command;

	private FilesBBTypes(String code,String command) {
		this.code = code;
		this.command = command;

	}
	
	/**
	 * Linear scan over all constants. An unknown code returns null, and a null code throws because
	 * compareTo dereferences it.
	 */
	public static FilesBBTypes getFilesBBTypes(String code) throws Exception {
		FilesBBTypes[] filesBBTypes = FilesBBTypes.values();
		FilesBBTypes pfilesBBTypes = null;
		for (FilesBBTypes filesBBType : filesBBTypes) {
			if (filesBBType.code.compareTo(code) == 0) {
				pfilesBBTypes = filesBBType;
			}
		}
		return pfilesBBTypes;
	}
	public String getCode() throws Exception {
		return this.code;
	}
	
	/**
	 * Returns the class name string, not an instance.
	 */
	public String getCommad() throws Exception{
		return this.command;
	}

}
