/*
 * Pairs each numeric frequency code with a period length in days, using fixed approximations such
 * as 30 for a month and 365 for a year.
 */
package com.torravio.debitcard;

public enum Frecuences {
	
	 VENCIMIENTO (0,0),
	 DIARIO(1,1),
	 SEMANAL(2,7),
	 BISEMANAL(3,14),
	 QUINCENAL(4,15),
	 MENSUAL(5,30),
	 TRIMESTRAL(6,90),
	 SEMESTRAL(7,180),
	 ANUAL(8,365),
	 BIANUAL(9,730),
	 BIMENSUAL(10,60),
	 CUATRIMESTRAL(11,120),
	 LUSTRO(12,1825),
	 DECADA(13,3650),
	 DOCEANUAL(14,4380);
	
    private Integer code;
	
	private Integer frecuence;

	private Frecuences(Integer pCode,Integer pFrecuence) {
		this.code = pCode;
		this.frecuence = pFrecuence;

	}
	
	/**
	 * Returns null for an unknown code; codes 0 to 14 are unique, so at most one constant matches.
	 */
	public static Frecuences getFrecuences(Integer pCode) throws Exception {
		Frecuences[] frecuences = Frecuences.values();
		Frecuences result = null;
		for (Frecuences value : frecuences) {
			if (value.code.compareTo(pCode) == 0) {
				result = value;
			}
		}
		return result;
	}
	
	public Integer getFrecuence() throws Exception {
		return this.frecuence;
	}
	
	public Integer getCode() throws Exception{
		return this.code;
	}
	

}
