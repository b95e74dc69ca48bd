/*
 * Saves a Tsolicitudeid keyed by the request number read from TARJETA, sequence 1 and the Detail's
 * company, with account type CPR. It then adds a read-only TSOLICITUD table that sets
 * CESTATUSPERSONA to 1 for the same request and sequence. The reverse path does nothing.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tsolicitudeid;
import com.torravio.hb.persistence.soli.TsolicitudeidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Genera y envia un registro a procesar a la table TSOLICITUDEID
 */
public class SetPlasticCardSolicitude extends MaintenanceCommand
{	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Long csolicitud=0L;
		Integer csecuencia=1;
		String pCtipocuenta="CPR";
		String cestatuspersona="1";
		// TARJETA is converted to Long and used as the request number CSOLICITUD, so the initial 0
		// is always replaced.
		csolicitud=(Long)BeanManager.convertObject(pDetail.findFieldByName("TARJETA").getValue(), Long.class);
		TsolicitudeidKey idKey=new TsolicitudeidKey();
		Tsolicitudeid id=new Tsolicitudeid();
		idKey.setCsolicitud(csolicitud);
		idKey.setSecuencia(csecuencia);
		idKey.setCpersona_compania(pDetail.getCompany());
		id.setCtipocuenta(pCtipocuenta);
		id.setPk(idKey);
		Helper.saveOrUpdate(id);
		
		Table table = new Table("TSOLICITUD", "TSOLICITUD");
		Record record = new Record();

		record.findFieldByNameCreate("CSOLICITUD").setValue(csolicitud);
        // Sequence 1 matches the key saved above, so the saved row and this record refer to the
        // same request line.
        record.findFieldByNameCreate("SECUENCIA").setValue(csecuencia);
        record.findFieldByNameCreate("CESTATUSPERSONA").setValue(cestatuspersona);
        
        table.setReadonly(true);
        table.setFinancial(false);
        table.addRecord(record);
        pDetail.addTable(table);
		return pDetail;
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
}
