/*
 * Normalizes an incoming ATM debit card request before it is posted. executeNormal first reads the
 * account, ATM id, origin network and amount. It then rewrites REDDEORIGEN from a device lookup,
 * resolves CUENTAFINANCIERO from the legacy account number, adds FTRANSACCION and NUMEROMENSAJE,
 * and scales VALORTRANSFERENCIA. Lookup failures never stop the request; they fall back to the
 * incoming values.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.atm.ChannelTariffTypes;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.uci.Tdevice;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

public class FixFieldsDebitCard extends MaintenanceCommandNG {
	
	private static final long serialVersionUID = 1L;

	private static final String PREFIXATM = "ATM";
	private static final String HQL_ATM_DISPOSITIVO = "from com.torravio.hb.persistence.uci.Tdevice td where td.pk.cdispositivo = :dispositivo and td.pk.ccanal = :canal";

	@In
	private Detail pDetail;

	private static final String HQL_CONSULTA_CUENTA_ANTERIOR = "from com.torravio.hb.persistence.acco.Taccount o where o.cuentaanterior=:cuentaanterior and o.pk.fhasta=:v_timestamp ";
	
	@Override
	public void executeNormal() throws Exception {
		String account = (String) this.pDetail.findFieldByName("CUENTA").getValue();
		String idCajero = (String) this.pDetail.findFieldByName("CODIGOCAJERO").getValue();
		String idRedAtm = (String) this.pDetail.findFieldByName("REDDEORIGEN").getValue();
		// Read before fixValorTransferencia rewrites the same field, so the division is applied to
		// the raw value.
		BigDecimal total = this.pDetail.findFieldByName("VALORTRANSFERENCIA").getBigDecimalValue();

		String canal = this.pDetail.getChannel();

		addChannelId(idCajero, canal, idRedAtm);
		addPreviousAccount(account);
		addFechaTransaccion();
		fixNumeroMensaje();
		fixValorTransferencia(total);
		
	}
	
	private void fixNumeroMensaje(){
		this.pDetail.findFieldByNameCreate("NUMEROMENSAJE").setValue(this.pDetail.getMessageId());
	}
	
	private void fixValorTransferencia(BigDecimal total){
		// Amounts arrive in hundredths: 12345 becomes 123.45. Dividing by 100 always terminates,
		// so the unscaled divide cannot throw.
		this.pDetail.findFieldByName("VALORTRANSFERENCIA").setValue(total.divide(new BigDecimal(100)));
	}
	
	private void addChannelId(String idCajero, String canal, String idRedAtm){
		// Devices are keyed as ATM plus the cashier id, e.g. "0042" gives "ATM0042", searched
		// together with the request channel.
		String dispositivo = PREFIXATM + idCajero;
        String idRed = "";
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_ATM_DISPOSITIVO);
        utilhb.setString("dispositivo", dispositivo);
        utilhb.setString("canal", canal);
        Tdevice tdispositivo = null;
        try {
            tdispositivo = (Tdevice) utilhb.getObject();
        } catch (Exception e) {
            // Any lookup error counts as an unregistered device.
            tdispositivo = null;
        }
        // Si el dispositivo esta registrado se asigna la red MAZ; si no, se conserva la red de origen
        idRed = (tdispositivo == null) ? idRedAtm : ChannelTariffTypes.MAZ.getCode();
        // ExecuteFinancialDebitCard later picks the own-network events only when this field equals
        // the MAZ code.
        this.pDetail.findFieldByName("REDDEORIGEN").setValue(idRed);
	}
	
	private void addFechaTransaccion() throws ParseException{
		// Convierte la fecha yyyyMMdd a yyyy-MM-dd
        String ftransaccion = (String) this.pDetail.findFieldByName("FECHATRANSACCION").getValue();
        // Needs at least eight characters in yyyyMMdd order, otherwise substring throws.
        String formatoFecha = ftransaccion.substring(0, 4) + "-" + ftransaccion.substring(4, 6) + "-" + ftransaccion.substring(6, 8);
        this.pDetail.findFieldByNameCreate("FTRANSACCION").setValue(formatoFecha);
	}
	
	private void addPreviousAccount(String cuentaanterior){
        String cuentafinanciero = null;
        UtilHB utilHB = new UtilHB();
		Taccount tcuenta = null;
        // Left-pads to ten digits: "12345" becomes "0000012345". Values of ten or more characters
        // stay as they are, since a non-positive repeat count yields an empty string.
        cuentaanterior = StringUtils.repeat("0", 10 - cuentaanterior.length()) + cuentaanterior;
        utilHB.setSentence(HQL_CONSULTA_CUENTA_ANTERIOR);
		utilHB.setString("cuentaanterior", cuentaanterior);
		// Matches only the account row whose expiry is the default expiry timestamp.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		
		try {
			tcuenta = (Taccount) utilHB.getObject();
		} catch (Exception e) {
			tcuenta = null;
		}
		// Without a match the padded legacy number is used as the financial account.
		cuentafinanciero = (tcuenta == null) ? cuentaanterior : tcuenta.getPk().getCcuenta();
		this.pDetail.findFieldByNameCreate("CUENTAFINANCIERO").setValue(cuentafinanciero);
	}

	@Override
	public void executeReverse() throws Exception {
		executeNormal();
	}
}
