/*
 * Posts a cash advance: the account and amount come from the first record of the FINANCIERO table
 * and the card number from the DOCUMENTO field, and they go with the accounting date to the
 * database procedure FUNCIONESBANCO.proc_procesa_avance_efectivo. Any failure while preparing or
 * running the call is raised as TorravioException DVI175 with the cause attached, and the
 * statement is closed in every case. Reversal returns the detail unchanged.
 */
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

/**
 * Avance de efectivo
 *
 */
public class CashAdvance extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table fin = pDetail.findTableByName("FINANCIERO");

		Iterator<Record> iterator = fin.getRecords().iterator();

		// Only the first record is used and any further records in FINANCIERO are ignored; an
		// empty table leaves rec null.
		Record rec = null;
		if (iterator.hasNext()) {
			rec = iterator.next();
		}

		// Values are turned into text by concatenation, so a null field becomes the text null and
		// the BigDecimal constructor throws NumberFormatException before any database call.
		BigDecimal cuenta = new BigDecimal("" + rec.findFieldByName("CUENTA").getValue());
		BigDecimal tarjeta = new BigDecimal("" + pDetail.findFieldByName("DOCUMENTO").getValue());
		Date fecha = pDetail.getAccountingdate();
		// The amount is read as a BigDecimal and is sent that way to parameters 13 and 14.
		BigDecimal monto = new BigDecimal("" + rec.findFieldByName("VALOR").getValue());

		CallableStatement cstmt = null;
		try {

			cstmt = Helper.getConnection().prepareCall(
							"begin FUNCIONESBANCO.proc_procesa_avance_efectivo(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");

			cstmt.setString(1, "1");// entidad
			cstmt.setBigDecimal(2, cuenta);// cuenta
			cstmt.setBigDecimal(3, tarjeta);// tarjeta
			cstmt.setString(4, "");// numero_transaccion
			cstmt.setString(5, "TC");// canal
			cstmt.setInt(6, 104);// tipo_transaccion
			cstmt.setString(7, "");// tipo_contable
			cstmt.setString(8, "");// operation
			cstmt.setString(9, "");// autorizacion
			// The same accounting date fills both date parameters.
			cstmt.setDate(10, fecha);
			cstmt.setDate(11, fecha);
			cstmt.setString(12, "840");
			cstmt.setBigDecimal(13, monto);
			cstmt.setBigDecimal(14, monto);
			cstmt.setString(15, "");
			cstmt.setString(16, "840");
			cstmt.setFloat(17, 0);
			cstmt.setString(18, "");

			cstmt.execute();
		} catch (Exception e) {
			throw new TorravioException("DVI175", "ERROR EN EL PROCEDIMIENTO: {0}.", e, new Object[0]);
		} finally {
			if (cstmt != null) {
				cstmt.close();
			}
		}

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
