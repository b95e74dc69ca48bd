package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;

/**
 * The system parameters of a company (TCOMPANIAPARAMETROSSISTEMA), by name.
 */
public final class ParameterHelper {

	/**
	 * Only the row whose fhasta equals the default expiry timestamp is read, which is the current
	 * version of the parameter.
	 */
	private static final String HQL_PARAMETER = "from Tsystemparametercompany t where t.pk.cparametrosistema = :name "
			+ "and t.pk.cpersona_compania = :cia and t.pk.fhasta = :fhasta";

	private static final ParameterHelper INSTANCE = new ParameterHelper();

	private ParameterHelper() {
	}

	public static ParameterHelper getInstance() {
		return INSTANCE;
	}

	/** The text value of the parameter, or null when the company does not have it. */
	public String obtainParameterText(String name, Integer company) {
		// No cache is kept here; each call builds and runs a new query.
		UtilHB utilHB = new UtilHB(HQL_PARAMETER);
		utilHB.setString("name", name);
		utilHB.setInteger("cia", company);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany parameter = (Tsystemparametercompany) utilHB.getObject();
		// A missing row and a row with no text value both give null.
		return parameter == null ? null : parameter.getValortexto();
	}
}
