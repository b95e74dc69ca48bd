/*
 * Looks up the account and holder name for a card number through a database procedure and writes
 * them back into the request. The card number comes from the first criterion of the
 * TCONSULTAREPORTEPARAMETROS table, and the results go into the first record of that same table as
 * PARAMETRO1 to PARAMETRO3.
 */
package com.torravio.creditcard;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Types;
import java.util.Iterator;

public class GetCreditAccount extends QueryCommand {
	public Detail execute(Detail pDetail) throws Exception {
		
		Table tabla = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Iterator<Record> iterator = tabla.getRecords().iterator();
		Record rec = null;
		if (iterator.hasNext())
		{
			rec = iterator.next();
		}
		
		BigDecimal cuenta = null;
		// The criterion value is turned into text before parsing, so a non-numeric value fails
		// here, outside the try, and is not wrapped as DVI175.
		BigDecimal tarjeta = new BigDecimal(""+tabla.getCriteria().get(0).getValue());
		
		CallableStatement cstmt = null;
		try {
			cstmt = Helper.getConnection().prepareCall("begin CT_CONSULTASGENERALES.PROC_FORMATO_DATOS_TARJETA(?,?,?,?,?,?,?,?,?); end;");

			//parametros entrada
			cstmt.setBigDecimal(1,tarjeta);
			
			//parametros salida
			cstmt.registerOutParameter(2, Types.VARCHAR);
			cstmt.registerOutParameter(3, Types.VARCHAR);
			cstmt.registerOutParameter(4, Types.DECIMAL);
			cstmt.registerOutParameter(5, Types.FLOAT);
			cstmt.registerOutParameter(6, Types.VARCHAR);
			cstmt.registerOutParameter(7, Types.VARCHAR);
			cstmt.registerOutParameter(8, Types.VARCHAR);
			cstmt.registerOutParameter(9, Types.VARCHAR);

			cstmt.execute();
			
			// Of the eight output slots only 4 (account) and 3 (name) are read; the others are
			// registered to match the nine placeholders of the call.
			cuenta = cstmt.getBigDecimal(4);
			String nombre = cstmt.getString(3);
		    
			rec.findFieldByName("PARAMETRO1").setValue(tarjeta);
			rec.findFieldByName("PARAMETRO2").setValue(cuenta);			
			rec.findFieldByName("PARAMETRO3").setValue(nombre);
			
			return pDetail;

		} catch (Exception e) {
			throw new TorravioException("DVI175", "ERROR EN EL PROCEDIMIENTO: {0}.", e, new Object[] {});
		} finally {
			if (cstmt != null)
			{
				cstmt.close();
			}
		}
	}

}
