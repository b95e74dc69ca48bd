package com.torravio.bpm.query;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

/**
 * Evaluates a rule of the bank on a request: the rule's outcome for the request's error code (field
 * _CERROR) gives the event (_EVENTO) and the detail (_DETALLE). The outcomes are settings file
 * "rules" ("<rule>.<error code>.evento" and ".detalle"); an error code that the rule does not know
 * leaves both empty.
 */
public class RuleAnalizer {

	public void evalRule(Integer ruleId, Detail detail) {
		// The settings are read again on every call.
		Configuration rules = PropertiesHandler.getConfig("rules");
		// For rule 7 and error code E01 the keys read are "7.E01.evento" and "7.E01.detalle".
		String outcome = ruleId + "." + detail.findFieldByNameCreate("_CERROR").getStringValue();
		detail.findFieldByNameCreate("_EVENTO").setValue(rules.getString(outcome + ".evento", ""));
		detail.findFieldByNameCreate("_DETALLE").setValue(rules.getString(outcome + ".detalle", ""));
	}
}
