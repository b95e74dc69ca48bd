package com.torravio.fin.commonbusiness;

import com.torravio.general.ParameterHelper;

/**
 * Common reads of the financial commands: a company's system parameters.
 */
public class CommonHelper {

	/** The text value of the company's system parameter, or null when the company does not have it. */
	public Object getSystemParameterCompany(Integer company, String name) {
		// The helper keeps no state, so callers can make one per use.
		return ParameterHelper.getInstance().obtainParameterText(name, company);
	}
}
