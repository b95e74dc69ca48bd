package com.torravio.debitcard.batch.helper;

/**
 * Clase enumerador que tiene los tipos de proceso, que se utiliza para el registro de cada proceso 
 * en la tabla Tprocessbatchaccount
 * @see com.torravio.hb.persistence.acco.Tprocessbatchaccount 
 */
public enum ProcessTypes {
	
	/**
	 * Each name string is the key of the process map that the commands look up, and it is stored
	 * as the process code of Tprocessbatchaccount.
	 */
	RENEW_DEBIT_CARD("RENEW_DEBIT_CARD"),EXPIRE_PLASTIC("EXPIRE_PLASTIC"),WARMCARD_PROCESS("WARMCARD_PROCESS");
    
private String process;
	
	ProcessTypes(String pProcess){
		process=pProcess;
	}
	
	public String getProcess() throws Exception {
	
		return process;
	}
}
