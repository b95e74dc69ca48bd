/*
 * Generates debit card numbers from a sequence kept in the SECTARDEBITO system parameter, each
 * ending in a weighted modulo-11 check digit. Both card-number methods take the parameter's
 * numeric value plus one. They build a body of "380", that sequence and a principal/additional
 * digit, pass the body to getModule, add a prefix and save the parameter through Helper.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;

import java.math.BigDecimal;

public class GenerateDebitCardNumber {
	private static String hqlTSECUENCIATARJETA = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t WHERE t.pk.cparametrosistema='SECTARDEBITO' AND t.pk.fhasta=:v_timestamp ";

	public Tsystemparametercompany getSeqTarjeta() throws Exception {
		Tsystemparametercompany systemparametercompany = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlTSECUENCIATARJETA);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		utilHB.setReadonly(true);
		systemparametercompany = (Tsystemparametercompany) utilHB.getObject();
		return systemparametercompany;
	}

	public String getModule(String digStr) {

		int pos;
		int digVal = 0;
		int sum = 0;
		int rem = 0;
		// The digit at position pos is weighted 11 - pos, so the first digit gets 10, position 11
		// gets 0 and later positions get negative weights. For body 38061 the sum is 30+72+0+42+6
		// = 150, the remainder is 7 and the check digit is 4.
		for (pos = 1; pos <= digStr.length(); pos++) {
			digVal = Character.getNumericValue(digStr.charAt(pos - 1));
			sum = sum + ((11 - pos) * digVal);
		}
		rem = sum % 11;

		if (rem == 0)
			return "0";
		// 11 - 1 would give the two-digit 10, so a remainder of 1 returns "0" just as a remainder
		// of 0 does.
		if (rem == 1)
			return "0";
		return Integer.toString(11 - rem);
	}

	/**
	 * @param PriAdi
	 *            Genera el numero de la tarjeta de debito incluyendo su valor del a 11
	 * @return numerotarjeta con prefijo 600995
	 * @throws Exception
	 */
	public String getCardNumber(String PriAdi) throws Exception {
		String principal = "";
		String numerotarjeta = "";
		String modulo = "";
		String tarjetaaux = "";
		// Adds one and rounds any fraction up, so a stored 41.2 gives 43 and a stored 5 gives 6.
		BigDecimal secuencia = getSeqTarjeta().getValornumerico().add(Constant.BD_ONE).setScale(0,
				BigDecimal.ROUND_UP);
		// Only "P" yields 1 and every other value yields 2; a null PriAdi throws.
		principal = PriAdi.compareTo("P") == 0 ? "1" : "2";
		tarjetaaux = "380" + secuencia.toString() + principal;
		modulo = getModule(tarjetaaux);
		// With sequence 6 and "P" the body is 38061 and the check digit is 4, so the card is
		// 600995380614.
		numerotarjeta = "600995" + tarjetaaux + modulo;
		getSeqTarjeta().setValornumerico(secuencia);
		Helper.saveOrUpdate(getSeqTarjeta());
		return numerotarjeta;
	}

	public String getCardNumberNew(String PriAdi, String tipTar) throws Exception {
		String principal = "";
		String numerotarjeta = "";
		String modulo = "";
		String tarjetaaux = "";
		BigDecimal secuencia = getSeqTarjeta().getValornumerico().add(Constant.BD_ONE).setScale(0,
				BigDecimal.ROUND_UP);
		principal = PriAdi.compareTo("P") == 0 ? "1" : "2";
		tarjetaaux = "380" + secuencia.toString() + principal;
		modulo = getModule(tarjetaaux);
		// Uses the same layout as getCardNumber, but the prefix is the caller's tipTar.
		numerotarjeta = tipTar + tarjetaaux + modulo;
		getSeqTarjeta().setValornumerico(secuencia);
		Helper.saveOrUpdate(getSeqTarjeta());
		return numerotarjeta;
	}
}
