package com.torravio.debitcard.atm;

public enum JTMBBTypes {

	/**
	 * These values are the codes returned by getCode.
	 */
	REVERTCODE1400("1400"), REVERTCODE1410("1410"), CAUSALQUERY311000("311000");

	private String code;

	/**
	 * Constructor para las constantes del Enumerado
	 * 
	 * @param code
	 *            Codigo asociado
	 */
	private JTMBBTypes(String code) {
		this.code = code;

	}

	/**
	 * Retorna el codigo asociado al nombre del enumerado
	 * 
	 * @return Devuelve el codigo
	 */
	public String getCode() throws Exception {
		return code;
	}

}
