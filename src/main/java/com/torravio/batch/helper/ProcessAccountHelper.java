package com.torravio.batch.helper;

import java.math.BigDecimal;
import java.sql.Date;

import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;
import com.torravio.hb.persistence.acco.TprocessbatchaccountKey;

/**
 * Registers an account of a company for a process of an end-of-day batch: a row of
 * tcuentasbatchprocesar for the process date, the process, the subsystem and the batch
 * transaction. An account is registered once for a process.
 */
public class ProcessAccountHelper {

	/**
	 * Both stay null with the no-argument constructor until a subclass sets them.
	 */
	protected Integer company;

	protected String account;

	public ProcessAccountHelper() {
	}

	public ProcessAccountHelper(Integer pCompany, String pAccount) {
		company = pCompany;
		account = pAccount;
	}

	/** The registration of the account, not yet saved. */
	protected BatchActionBean getTprocessbatchaccount(Date pAccountingdate, String pProcesscode, BigDecimal pAmmount,
			SubsystemTypes pSubsystem, String pSubsystemTransaction, String pTransaction, String pVersion) throws Exception {
		// The key is account, company, date, subsystem code and process; the amount and the
		// transaction fields lie outside it.
		TprocessbatchaccountKey key = new TprocessbatchaccountKey();
		key.setCcuenta(account);
		key.setCpersona_compania(company);
		key.setFproceso(pAccountingdate);
		// A null subsystem fails here.
		key.setCsubsistema(pSubsystem.getCode());
		key.setCproceso(pProcesscode);
		Tprocessbatchaccount tpbatch = new Tprocessbatchaccount();
		tpbatch.setPk(key);
		tpbatch.setMonto(pAmmount);
		tpbatch.setCsubsistema_transaccion(pSubsystemTransaction);
		tpbatch.setCtransaccion(pTransaction);
		tpbatch.setVersiontransaccion(pVersion);
		return tpbatch;
	}

	public void saveTprocessviewaccount(Date pAccountingdate, String pProcesscode, BigDecimal pAmmount, SubsystemTypes pSubsystem,
			String pSubsystemTransaction, String pTransaction, String pVersion) throws Exception {
		saveTprocessviewaccount(getTprocessbatchaccount(pAccountingdate, pProcesscode, pAmmount, pSubsystem, pSubsystemTransaction,
				pTransaction, pVersion));
	}

	/**
	 * Saves the registration; one that is held already (the same account, date, subsystem and
	 * process) is left as it is.
	 */
	public void saveTprocessviewaccount(BatchActionBean pTprocessbatchaccount) throws Exception {
		// Because the transaction fields are not in the key, a second registration for the same
		// process with another transaction is dropped too. The cast fails for a BatchActionBean of
		// any other class.
		if (Helper.getBean(Tprocessbatchaccount.class, ((Tprocessbatchaccount) pTprocessbatchaccount).getPk()) == null) {
			Helper.save(pTprocessbatchaccount);
		}
	}
}
