package com.torravio.view.query;

import java.math.BigDecimal;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.fin.Ttariff;

/**
 * The fee that a posting would take: the tariff named by the criteria of table
 * TCONSULTAREPORTEPARAMETROS (PARAMETRO10 to 16: subsystem, transaction, version, channel, account,
 * item and amount), written into field PARAMETRO1 of its first record; zero without a tariff.
 */
public class ObtainTariff {

	public Detail processCommand(Detail detail) throws Exception {
		Table table = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		BigDecimal fee = BigDecimal.ZERO;
		// Of the tariffs for the subsystem, transaction, version and channel, the one whose item
		// equals PARAMETRO15 gives the fee; if several match, the last one wins.
		for (Ttariff tariff : FinancialHelper.getInstance().getTariffs(criterion(table, "PARAMETRO10"), criterion(table, "PARAMETRO11"),
				criterion(table, "PARAMETRO12"), criterion(table, "PARAMETRO13"))) {
			// PARAMETRO15 must parse as an integer, and PARAMETRO16 as a decimal when a tariff
			// matches.
			if (tariff.getPk().getRubro().equals(Integer.valueOf(criterion(table, "PARAMETRO15")))) {
				fee = FinancialHelper.getInstance().calculateTariff(tariff,
						new AccountHelper().getAccount(detail.getCompany(), criterion(table, "PARAMETRO14")),
						new BigDecimal(criterion(table, "PARAMETRO16")));
			}
		}
		// Written even without a tariff, as zero; record 0 must exist.
		table.findRecordByNumber(0).findFieldByNameCreate("PARAMETRO1").setValue(fee);
		return detail;
	}

	private static String criterion(Table table, String name) {
		// The criterion must exist and hold a string.
		return (String) table.findCriterionByName(name).getValue();
	}
}
