package com.torravio.common.financial.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

/**
 * The values of a tariff: a percentage of the amount, or a yearly rate over a term, and the charge
 * that stands when they give nothing.
 */
@MappedSuperclass
public abstract class AbstractTariff implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Any of the three may be null.
	 */
	private BigDecimal porcentaje;

	private BigDecimal tasa;

	private BigDecimal cobromaximo;

	public BigDecimal getPorcentaje() {
		return porcentaje;
	}

	public BigDecimal getTasa() {
		return tasa;
	}

	public BigDecimal getCobromaximo() {
		return cobromaximo;
	}
}
