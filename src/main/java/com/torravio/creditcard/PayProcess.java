package com.torravio.creditcard;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.util.Iterator;

/*
 * Cobranza de tarjetas de credito (Pago)
 * Esta clase se encarga de realizar el pago de tarjetas de credito
 * 
 */
public class PayProcess extends MaintenanceCommand {
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Table fin = pDetail.findTableByName("FINANCIERO");
		Iterator<Record> iterator = fin.getRecords().iterator();
		Record rec = null;
		if (iterator.hasNext())
		{
			rec = iterator.next();
		}
		
		String cuenta = (String)rec.findFieldByName("CUENTA").getValue();
		String tarjeta = (String)pDetail.findFieldByName("DESCRIPCION").getValue();
		String papeleta = (String)pDetail.findFieldByName("DOCUMENTO").getValue();
		Date fecha = pDetail.getAccountingdate();
		String montoefe = (String)rec.findFieldByName("VALOR").getValue();
		
		//segundo cheque
		rec = null;
		if (iterator.hasNext())
		{
			rec = iterator.next();
		}
		
		// Reads VALOR from the second FINANCIERO record; with only one record there is no cheque.
		BigDecimal montoche = rec == null ? null : new BigDecimal(""+rec.findFieldByName("VALOR").getValue());

		CallableStatement cstmt = null;
		CallableStatement cs = null;
		try {
			
			//primero pago
			// The cash payment runs first; if the cheque deposit below fails, this call has
			// already executed on the same connection.
			cstmt = Helper.getConnection().prepareCall("begin TC_UTILCAJA.PROCESAPAGO(?,?,?,?,?,?,?,?); end;");

			//parametros entrada
			cstmt.setString(1,"1");
			cstmt.setString(2,cuenta);
			cstmt.setString(3,tarjeta);
			cstmt.setDate(4,fecha);
			cstmt.setString(5,"840");
			cstmt.setString(6,montoefe);
			cstmt.setString(7,"1");
			cstmt.setString(8,"R");
			
			cstmt.execute();
			
		
			//segundo cheque
			if (montoche == null)
			{
				return pDetail;
			}
			// Account and card are passed as numbers to the cheque deposit, so both must be
			// numeric strings or this throws before the deposit.
			BigDecimal cuentaNumerica = new BigDecimal(cuenta);
			BigDecimal tarjetaNumerica = new BigDecimal(tarjeta);

			cs = Helper.getConnection().prepareCall("begin FUNCIONESBANCO.IngresarDepositoCheque(?,?,?,?,?,?,?,?,?); end;");
			
			//parametros entrada
			cs.setBigDecimal(1,cuentaNumerica);
			cs.setDate(2,fecha);
			cs.setInt(3,1);
			cs.setBigDecimal(4,tarjetaNumerica);
			cs.setString(5,papeleta);
			cs.setFloat(6,0);
			// The cheque amount is sent in both parameters 7 and 8.
			cs.setBigDecimal(7,montoche);
			cs.setBigDecimal(8,montoche);
			cs.setFloat(9,1);
			
			cs.execute();
			
			return pDetail;

		} catch (Exception e) {
			throw new TorravioException("DVI175", "ERROR EN EL PROCEDIMIENTO: {0}.", e, new Object[] {});
		} finally {
			if (cstmt != null)
			{
				cstmt.close();
			}
			if (cs != null)
			{
				cs.close();
			}
		}
		
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		// Reversal does nothing; neither procedure call is undone.
		return detail;
	}

}
