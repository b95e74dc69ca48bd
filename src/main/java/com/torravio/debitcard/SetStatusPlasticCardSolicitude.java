/*
 * Adds to the Detail a read-only, non-financial TSOLICITUD table with one record. That record sets
 * CCUENTA, taken from the request, for the request number in TARJETA at sequence 1. Nothing is
 * written here directly, and the reverse path returns the Detail unchanged.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Registra en TSOLICITUD el numero de cuenta asociada a la tarjeta
 */
public class SetStatusPlasticCardSolicitude extends MaintenanceCommand
{	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Long csolicitud=0L;
		Integer csecuencia=1;
		// TARJETA serves as the request number here too, converted to Long as in
		// SetPlasticCardSolicitude.
		csolicitud=(Long)BeanManager.convertObject(pDetail.findFieldByName("TARJETA").getValue(), Long.class);
		String ccuenta=(String)BeanManager.convertObject(pDetail.findFieldByName("CCUENTA").getValue(), String.class);
		
		Table table = new Table("TSOLICITUD", "TSOLICITUD");
		Record record = new Record();

		record.findFieldByNameCreate("CSOLICITUD").setValue(csolicitud);
        record.findFieldByNameCreate("SECUENCIA").setValue(csecuencia);
        record.findFieldByNameCreate("CCUENTA").setValue(ccuenta);
        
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
