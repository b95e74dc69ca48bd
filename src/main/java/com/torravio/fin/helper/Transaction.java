package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.trans.Titemdefinition;

/**
 * A financial transaction (subsystem, transaction, version) and the definitions of its items.
 */
public class Transaction {

	/**
	 * Only the current definition is read, the one whose fhasta is the default expiry timestamp.
	 */
	private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition t where t.pk.csubsistema = :subsystem "
			+ "and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version and t.pk.rubro = :item and t.pk.fhasta = :fhasta";

	private final String subsystem;

	private final String transaction;

	private final String version;

	/**
	 * Only the key is held, so each call to getTitemdefinition queries again. An item asked twice
	 * is read twice.
	 */
	public Transaction(String subsystem, String transaction, String version) {
		this.subsystem = subsystem;
		this.transaction = transaction;
		this.version = version;
	}

	/** The current definition of the item, or null when the transaction has none. */
	public Titemdefinition getTitemdefinition(Integer rubro) {
		// This finds the item among the transaction's current definitions. A missing one makes
		// FinancialTransaction refuse with FIN001.
		UtilHB utilHB = new UtilHB(HQL_ITEM);
		utilHB.setString("subsystem", subsystem);
		utilHB.setString("transaction", transaction);
		utilHB.setString("version", version);
		utilHB.setInteger("item", rubro);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Titemdefinition) utilHB.getObject();
	}
}
