/*
 * Moves one plastic card, named by the NUMTARJETA field, from FABRICATED to STOCKADMIN and records
 * FECFABRICACION as its issue date. The card is looked up for the request's company. Any other
 * current status aborts with error DVI161 before anything is saved, and executeReverse returns the
 * detail unchanged.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

public class GenerateMadeCard extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Alimenta variables

		String tarjeta = (String) pDetail.findFieldByName("NUMTARJETA").getValue();

		// The raw field value is converted to java.sql.Date through BeanManager before it is
		// stored.
		Date fecfabricacion = (Date) BeanManager.convertObject(pDetail.findFieldByName("FECFABRICACION").getValue(),
				Date.class);

		/*
		 * El estatus de la tarjeta se quiere cambiar a ----------------------------------------------------
		 * 
		 * STOCKADMIN Almacen
		 */
		Integer pcompania = pDetail.getCompany();
		String status = PlasticCardStatus.FABRICATED.getStatus();
		Tplasticcard tarjetaplastico = DebitCardHelper.getInstance().getPlasticCard(pcompania, tarjeta);
		// Se verifica que el estatus actual sea FABRICATED
		// ---------------------------------------------------------
		if (!(tarjetaplastico.getCestatusplastico().compareTo(status) == 0)) {
			// {0} and {1} are filled with the card number and the status actually found.
			throw new TorravioException("DVI161", "ERROR EN CARGA DE LOTE PARA LA TARJETA: {0}, CON ESTATUS: {1}.",
					new Object[] { tarjeta, tarjetaplastico.getCestatusplastico() });
		}
		// Actualiza el registro
		// ----------------------------------------------------------------------------
		tarjetaplastico.setCestatusplastico(PlasticCardStatus.STOCKADMIN.getStatus());
		// This replaces the issue date set when the card was marked FABRICATED.
		tarjetaplastico.setFemision(fecfabricacion);
		Helper.saveOrUpdate(tarjetaplastico);

		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
