/*
 * Looks up the current card and owner data for a web user by identification number and adds them
 * as fields to the request Detail. execute reads the principal identification and the optional
 * secondary one, picks which to query, calls getCardParameters, and copies the eight returned
 * columns into named fields along with the accounting date. getCardParameters binds the company,
 * the identification, two plastic-card statuses and the default expiry timestamp into HQL_WEBUSER,
 * and returns the single row as an Object array. A missing principal identification or an empty
 * result ends the call with a TorravioException.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.query.QueryCommand;

/**
 * Devuelve los datos de una tarjeta asociada a un username, este username esta compuesto por la identificacion del cliente
 * deberia enviar la tarjeta principal pero por si solo no trae la secundaria sino le pedira la principal 
 */
public class ValidateWebUser extends QueryCommand
{

	/**
	 * Joins the card-by-person view, person, plastic card and card view on company and card
	 * number. It keeps only current rows (fhasta equal to the default expiry timestamp) and
	 * plastics in either of two statuses. ROWNUM<2 limits the result to at most one row, and the
	 * SELECT order fixes the indexes execute reads.
	 */
	public static String HQL_WEBUSER = "SELECT tt.pk.numerotarjeta, "
			+ "ts.cestatusplastico, "
			+ "ta.principaladicional, "
			+ "ta.numerotarjetaprincipal, "
			+ "tp.ctipoidentificacion, "
			+ "tp.pk.cpersona, "
			+ "tp.identificacion, "
			+ "tp.nombrelegal "
			+ "FROM com.torravio.hb.persistence.acco.view.Tpersoncardid tt, "
			+ "com.torravio.hb.persistence.person.Tperson tp, "
			+ "com.torravio.hb.persistence.card.Tplasticcard ts, "
			+ "com.torravio.hb.persistence.acco.view.Tcard ta "
			+ "WHERE tp.identificacion=:identificacion "
			+ "AND tt.pk.cpersona_compania=:compania "
			+ "AND tt.pk.cpersona=tp.pk.cpersona "
			+ "AND ts.pk.cpersona_compania=tt.pk.cpersona_compania "
			+ "AND ts.pk.numerotarjeta=tt.pk.numerotarjeta "
			+ "AND ts.cestatusplastico in(:estatusplastico1,:estatusplastico2) "
			+ "AND ta.pk.cpersona_compania=tt.pk.cpersona_compania "
			+ "AND ta.pk.numerotarjeta=tt.pk.numerotarjeta "
			+ "AND tp.pk.fhasta=:v_timestamp "
			+ "AND ts.pk.fhasta=:v_timestamp "
			+ "AND ta.pk.fhasta=:v_timestamp "
			+ "AND ROWNUM<2 "
			+ "GROUP BY tt.pk.numerotarjeta, "
			+ "ts.cestatusplastico, "
			+ "ta.principaladicional, "
			+ "ta.numerotarjetaprincipal, "
			+ "tp.ctipoidentificacion, "
			+ "tp.pk.cpersona, "
			+ "tp.identificacion, "
			+ "tp.nombrelegal "; /**
	* Devuelve los valores asociados a la tarjeta y a la persona duena de la tarjeta.
	*
	* @param compania
	* @param identificacion
	* @return
	* @throws Exception
	*/

	public Object[] getCardParameters(Integer compania, String identificacion) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(ValidateWebUser.HQL_WEBUSER);
		utilHB.setString("identificacion", identificacion);
		utilHB.setInteger("compania", compania);
		utilHB.setString("estatusplastico1", PlasticCardStatus.DELIVERED.getStatus());
		utilHB.setString("estatusplastico2", PlasticCardStatus.BLOCKEDWARM.getStatus());
		// The single v_timestamp parameter feeds the fhasta filters on person, plastic card and
		// card view alike.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		// devuelve array de objetos con la informacion pedida
		return (Object[]) utilHB.getObject();
	}

	public Detail execute(Detail pDetail) throws Exception {
		Object cardParameters[] = new Object[7];
		String idenprin = (String) pDetail.findFieldByName("IDENTIFICACION_PRINCIPAL").getValue();
		String idensecun = (String) pDetail.findFieldByName("IDENTIFICACION_SECUNDARIA").getValue();

		if (idenprin == null || idenprin.compareTo("") == 0)
			throw new TorravioException("DVI275", "NO EXISTE LA IDENTIFICACION PRINCIPAL: {0}",
					new Object[] { idenprin });

		// When a secondary identification is present it is queried instead of the principal one,
		// which only has to be non-empty. Because the check above throws on a null principal, one
		// of these two branches always runs and replaces the initial array.
		if (idenprin != null && idensecun == null)
			cardParameters = getCardParameters(pDetail.getCompany(), idenprin);
		else if (idenprin != null && idensecun != null)
			cardParameters = getCardParameters(pDetail.getCompany(), idensecun);

		// Eight is the number of columns HQL_WEBUSER selects; no row, or an array of any other
		// length, is reported as no records.
		if (cardParameters == null || cardParameters.length != 8)
			throw new TorravioException("DVI201", "NO EXISTEN REGISTROS PARA LA CONSULTA", new Object[] {});

		// Indexes 0 to 7 follow the SELECT list, e.g. index 3 is the principal card number and
		// index 7 the legal name.
		Field numtarjeta = new Field("NUMEROTARJETA", cardParameters[0]);
		pDetail.addField(numtarjeta);
		Field statusplastico = new Field("CESTATUSPLASTICO", cardParameters[1]);
		pDetail.addField(statusplastico);
		Field priadi = new Field("PRINCIPALADICIONAL", cardParameters[2]);
		pDetail.addField(priadi);
		Field numtarprin = new Field("NUMEROTARJETAPRINCIPAL", cardParameters[3]);
		pDetail.addField(numtarprin);
		Field tipoiden = new Field("CTIPOIDENTIFICACION", cardParameters[4]);
		pDetail.addField(tipoiden);
		Field cpersona = new Field("CPERSONA", cardParameters[5]);
		pDetail.addField(cpersona);
		Field identif = new Field("IDENTIFICACION", cardParameters[6]);
		pDetail.addField(identif);
		Field nombre = new Field("NOMBRELEGAL", cardParameters[7]);
		pDetail.addField(nombre);
		Field fecha = new Field("FECHACONTABLE", pDetail.getAccountingdate());
		pDetail.addField(fecha);

		return pDetail;
	}

}
