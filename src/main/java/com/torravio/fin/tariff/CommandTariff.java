package com.torravio.fin.tariff;

import java.math.BigDecimal;

import com.torravio.common.financial.tariff.AbstractTariff;
import com.torravio.hb.persistence.acco.Taccount;

/**
 * Computes the fee of a tariff for an account; a tariff row names its class.
 */
public interface CommandTariff {

	/**
	 * Throws Exception, so callers must handle any failure of the tariff's own class.
	 */
	BigDecimal calculate(AbstractTariff abstractTariff, Taccount taccount, BigDecimal valorNominal, Integer precision,
			Integer plazo) throws Exception;
}
