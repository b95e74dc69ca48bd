/*
 * Updates a stored credit card row from file records of type 1 and does nothing for other record
 * types. The text fields are parsed into dates and amounts, and the card is looked up by
 * NUMERO_CUENTA at the default expiry timestamp. The row's limit, expiry, balance, last payment
 * amount and dates, payment flag and, in some cases, its debit account are overwritten before
 * saveOrUpdate. A card that is not found fails with LOT015 only after all fields are parsed, so a
 * malformed field raises its parse exception first. CreditCardLotePayment later reads the flag,
 * dates, amount and debit account written here.
 */
package com.torravio.creditcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.natural.Tcreditcardnatural;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Actualizacion de Tarjetas de Credito mediante archivos
 *
 *
 */
public class CreditCardUpdate extends MaintenanceCommand {

	/**
	 * Character-to-digit table refilled on each executeNormal call with the same twenty pairs; it
	 * decodes the last character of the amount fields.
	 */
	Map<String, String> conversion = new HashMap<>();
	public static String HQL_TARJETA = "FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural a WHERE a.numerotarjeta = :tarjeta AND a.pk.fhasta=:pfhasta";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		conversion.put("{", "0");
		conversion.put("A", "1");
		conversion.put("B", "2");
		conversion.put("C", "3");
		conversion.put("D", "4");
		conversion.put("E", "5");
		conversion.put("F", "6");
		conversion.put("G", "7");
		conversion.put("H", "8");
		conversion.put("I", "9");
		conversion.put("}", "0");
		conversion.put("J", "1");
		conversion.put("K", "2");
		conversion.put("M", "4");
		conversion.put("L", "3");
		conversion.put("N", "5");
		conversion.put("O", "6");
		conversion.put("P", "7");
		conversion.put("Q", "8");
		conversion.put("R", "9");
		
		String tipo_registro = (String) pDetail.findFieldByName("TIPO_REGISTRO").getValue();
		
		if (tipo_registro.compareTo("1")==0){
			String cuenta_credito = (String) pDetail.findFieldByName("NUMERO_CUENTA").getValue();
			
			String FECHA_EXPIRACION = (String)pDetail.findFieldByName("FECHA_EXPIRACION").getValue();
		    // With only month and two-digit year in the pattern, the parsed date is the first day
		    // of the expiry month.
		    SimpleDateFormat fecha_ven = new SimpleDateFormat ("MMyy");		    
		    java.sql.Date fecha_vencimiento = new java.sql.Date(fecha_ven.parse(FECHA_EXPIRACION).getTime());
		    
			BigDecimal LINEA_CREDITO = new BigDecimal((String)pDetail.findFieldByName("LINEA_CREDITO").getValue());
			
			String SALDO_ACTUAL =(String)pDetail.findFieldByName("SALDO_ACTUAL_MERCANCIA").getValue();
			// The layout is 9 integer digits, 1 decimal digit, and a coded last digit. } and J through
			// R make the value negative.
			String saldo=SALDO_ACTUAL.substring(0, 9)+"."+SALDO_ACTUAL.substring(9, 10)+conversion.get(SALDO_ACTUAL.substring(10, 11));
			BigDecimal SALDO_ACTUAL_MERCANCIA = new BigDecimal(saldo);
			List<String> negativos = new ArrayList<String>(Arrays.asList("}", "J", "K", "M", "L", "N", "O", "P", "Q", "R"));
			if(negativos.contains(SALDO_ACTUAL.substring(10, 11))){
				SALDO_ACTUAL_MERCANCIA=SALDO_ACTUAL_MERCANCIA.negate();
			}
			
			String CANTIDAD_PAGOS=(String)pDetail.findFieldByName("CANTIDAD_PAGOS").getValue();
			// Decoded like the balance; e.g. 0000000500{ becomes 000000050.00, that is 50.00, and
			// 0000000500} gives -50.00.
			String ultimopago=CANTIDAD_PAGOS.substring(0, 9)+"."+CANTIDAD_PAGOS.substring(9, 10)+conversion.get(CANTIDAD_PAGOS.substring(10, 11));
			BigDecimal CANTIDAD_ULTIMO_PAGOS = new BigDecimal(ultimopago);
			if(negativos.contains(CANTIDAD_PAGOS.substring(10, 11))){
				CANTIDAD_ULTIMO_PAGOS=CANTIDAD_ULTIMO_PAGOS.negate();
			}
			
			String FECHA_ULTIMA_COMPRA = (String)pDetail.findFieldByName("FECHA_ULTIMA_COMPRA").getValue();
			// yyyyDDD reads a four-digit year followed by the day of the year, so each of these
			// date fields holds seven digits.
			SimpleDateFormat fecha_ulcom = new SimpleDateFormat ("yyyyDDD");
			java.sql.Date fecha_ultima_compra = new java.sql.Date(fecha_ulcom.parse(FECHA_ULTIMA_COMPRA).getTime());
			
			String FECHA_ULTIMO_PAGO = (String)pDetail.findFieldByName("FECHA_ULTIMO_PAGO").getValue();
			SimpleDateFormat fecha_ulpago = new SimpleDateFormat ("yyyyDDD");
			java.sql.Date fecha_ultimo_pago = new java.sql.Date(fecha_ulpago.parse(FECHA_ULTIMO_PAGO).getTime());
			
			String FECHA_ULTIMO_ESTADO = (String)pDetail.findFieldByName("FECHA_ULTIMO_ESTADO").getValue();
			SimpleDateFormat fecha_ulestado = new SimpleDateFormat ("yyyyDDD");
			java.sql.Date fecha_ultimo_estado = new java.sql.Date(fecha_ulestado.parse(FECHA_ULTIMO_ESTADO).getTime());
			
			String FECHA_ULTIMO_MANTENIMIENTO = (String)pDetail.findFieldByName("FECHA_ULTIMO_MANTENIMIENTO").getValue();
			SimpleDateFormat fecha_ulman = new SimpleDateFormat ("yyyyDDD");
			java.sql.Date fecha_ultimo_mantenimiento = new java.sql.Date(fecha_ulman.parse(FECHA_ULTIMO_MANTENIMIENTO).getTime());
			
			String CUENTA_PAGO_AUTOMATICO=(String)pDetail.findFieldByName("CUENTA_PAGO_AUTOMATICO").getValue();
			
			
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("tarjeta", ""+cuenta_credito);
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TARJETA);
			utilHB.setParametersValue(parameters);
			utilHB.setTimestamp("pfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			Tcreditcardnatural tcreditcardnatural = (Tcreditcardnatural)utilHB.getObject();
			
			
			if (tcreditcardnatural==null){
				throw new TorravioException("LOT015", "LA TARJETA DE CREDITO {0} NO EXISTE",new Object[]{cuenta_credito});
			}
			
		    String tipo_pago=(String)pDetail.findFieldByName("TIPO_PAGO_AUTOMATICO").getValue();
			BigDecimal pagoaut = Constant.BD_ZERO;
			// Automatic payment types 2, 4 and 6 set pagototal to Constant.BD_ONE, and any other
			// type sets zero; this is the flag CreditCardLotePayment tests to choose between the
			// financed balance and the minimum payment.
			if(tipo_pago.compareTo("2")==0 || tipo_pago.compareTo("4")==0 || tipo_pago.compareTo("6")==0){
				pagoaut = Constant.BD_ONE;
			}
			
			tcreditcardnatural.setPagototal(pagoaut);
			// The maintenance date is stored as the modification date, and the last purchase date
			// as the last activity date.
			tcreditcardnatural.setFmodificacion(fecha_ultimo_mantenimiento);
			tcreditcardnatural.setCupocredito(LINEA_CREDITO);
			tcreditcardnatural.setFvencimiento(fecha_vencimiento);
			tcreditcardnatural.setSaldocorriente(SALDO_ACTUAL_MERCANCIA);
			tcreditcardnatural.setMontoultimopago(CANTIDAD_ULTIMO_PAGOS);
			tcreditcardnatural.setFultimopago(fecha_ultimo_pago);
			tcreditcardnatural.setFestadocuenta(fecha_ultimo_estado);
			tcreditcardnatural.setFultimaactividad(fecha_ultima_compra);
			// Only a value other than the literal in this test replaces the debit account.
			// Otherwise the card keeps its existing one, which CreditCardLotePayment uses before
			// falling back to the primary account.
			if(CUENTA_PAGO_AUTOMATICO.compareTo("0000000000000")!=0){
				tcreditcardnatural.setCcuenta_debito(CUENTA_PAGO_AUTOMATICO);
			}			
			Helper.saveOrUpdate(tcreditcardnatural);
		}		
		return pDetail;
	}
	
	/**
	 * Reversal leaves the stored card as updated and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
