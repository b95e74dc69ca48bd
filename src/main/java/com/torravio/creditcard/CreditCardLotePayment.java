/*
 * Charges the monthly credit card payment to the cardholder's cash account for file records of
 * type 50 and does nothing for other record types. The debit account is the card's ccuenta_debito
 * or, if that is blank, the holder's account with relation PRI. The card row's pagototal flag
 * picks whether the financed balance or the minimum payment is charged. The amount is decoded from
 * the first eleven characters of that field, reduced by any payment made after the last statement,
 * capped at the available balance and posted as one debit item through FinancialTransaction. It
 * reads the card fields that CreditCardUpdate stores.
 */
package com.torravio.creditcard;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Pago de Tarjetas de Credito mediante archivos
 *
 *
 */
public class CreditCardLotePayment extends MaintenanceCommand {

	/**
	 * Character-to-digit table that is refilled on each executeNormal call; the repeated puts
	 * write the same twenty pairs every time.
	 */
	Map<String, String> conversion = new HashMap<>();
	/**
	 * Finds the account linked to the card holder with product relation PRI, restricting both the
	 * card row and the link row to the default expiry timestamp.
	 */
	public static String HQL_CUENTA_PRIMARIA = "SELECT b.pk.ccuenta FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural a, com.torravio.hb.persistence.acco.person.Tpersonaccount b WHERE a.pk.cpersona=b.pk.cpersona AND a.numerotarjeta = :tarjeta AND b.crelacionproducto = 'PRI'" +
			"AND b.pk.fhasta=:pfhasta AND a.pk.fhasta=:pfhasta";
	public static String HQL_CUENTA_DEBITO = "SELECT a.ccuenta_debito FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural a WHERE a.numerotarjeta = :tarjeta AND a.pk.fhasta=:parfhasta";
	/**
	 * Selects, in this order, the payment type flag, the last payment date, the statement date and
	 * the last payment amount; executeNormal reads them by index 0 to 3.
	 */
	public static String HQL_MONTOS            = "SELECT a.pagototal, a.fultimopago, a.festadocuenta, a.montoultimopago FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural a WHERE a.numerotarjeta = :tarjeta AND a.pk.fhasta=:parfhasta";

	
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
		
		if (tipo_registro.compareTo("50")==0){
			String cuenta_credito = (String) pDetail.findFieldByName("NUMERO_CUENTA").getValue();
			String cuenta_efectivo = "";
			BigDecimal tipo_de_pago = Constant.BD_ZERO;
			
		    Map<String, Object> parameters_debito = new HashMap<String, Object>();
		    parameters_debito.put("tarjeta", ""+cuenta_credito);
		    UtilHB utilHB_debito = new UtilHB();
		   	utilHB_debito.setSentence(HQL_CUENTA_DEBITO);
		   	utilHB_debito.setParametersValue(parameters_debito);
		   	utilHB_debito.setTimestamp("parfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		   	utilHB_debito.setReadonly(true);
		   	Object cuenta_debito = utilHB_debito.getObject();
			// A null or blank debit account falls back to the primary account; if that is also
			// missing, cuenta_efectivo stays empty and the record is left to the balance check
			// below.
			if(cuenta_debito==null || StringUtils.isBlank(String.valueOf(cuenta_debito))){
				Map<String, Object> parameters = new HashMap<String, Object>();
			    parameters.put("tarjeta", ""+cuenta_credito);
			    UtilHB utilHB = new UtilHB();
			    utilHB.setSentence(HQL_CUENTA_PRIMARIA);
			    utilHB.setParametersValue(parameters);
			    utilHB.setTimestamp("pfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			    utilHB.setReadonly(true);
				Object cuenta = utilHB.getObject();
				if(cuenta!=null)
					cuenta_efectivo = (String)cuenta;
			}else{
				cuenta_efectivo = (String)cuenta_debito;
			}
			
			Map<String, Object> parameters_monto = new HashMap<String, Object>();
			parameters_monto.put("tarjeta", ""+cuenta_credito);
		    UtilHB utilHB_monto = new UtilHB();
		    utilHB_monto.setSentence(HQL_MONTOS);
		    utilHB_monto.setParametersValue(parameters_monto);
		    utilHB_monto.setTimestamp("parfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    utilHB_monto.setReadonly(true);
		    // This row is reused further down for the dates and the last payment amount. If no row
		    // is found, datos_pago stays null and that later access throws.
		    Object[] datos_pago = (Object[]) utilHB_monto.getObject();
		    if(datos_pago!=null){
		    	tipo_de_pago=(BigDecimal) datos_pago[0];
		    }
		    
			String monto;
			// The flag is compared as text, so only a value whose text is exactly 1 selects
			// SALDO_SI_SE_FINANCIA; a missing row keeps zero and selects PAGO_MINIMO_MES.
			if(tipo_de_pago.toString().compareTo("1")==0){
				monto = (String) pDetail.findFieldByName("SALDO_SI_SE_FINANCIA").getValue();
			}else{
				monto = (String) pDetail.findFieldByName("PAGO_MINIMO_MES").getValue();
			}
			// The result is nine integer digits, a dot, the tenth character and the decoded
			// eleventh; e.g. 0000001234B becomes 000000123.42, and with K in the last place the
			// same digits give -123.42 after the negation below.
			String monto_decimales=monto.substring(0, 9)+"."+monto.substring(9, 10)+conversion.get(monto.substring(10, 11));
			BigDecimal montobig=new BigDecimal(monto_decimales);
			List<String> negativos = new ArrayList<String>(Arrays.asList("}", "J", "K", "M", "L", "N", "O", "P", "Q", "R"));
			if(negativos.contains(monto.substring(10, 11))){
				montobig=montobig.negate();
			}
			
			BigDecimal saldo= Constant.BD_ZERO;
			saldo= getAvailableBalance(cuenta_efectivo, pDetail);      
			// The balance is checked before the last-payment adjustment, so an account that does
			// not exist or has no funds fails with LOT006 whatever the amount.
			if(saldo.compareTo(Constant.BD_ZERO) <= 0){
				throw new TorravioException("LOT006", "LA CUENTA {0} NO EXISTE O NO DISPONE DE FONDOS",new Object[]{cuenta_efectivo});
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The stored dates are parsed from their toString text as yyyy-MM-dd. A card never paid
			// (or without a statement) has null ones, and no payment counts toward this charge.
			java.util.Date fecha_ultimo_pago = datos_pago[1] == null ? null : sdf.parse(datos_pago[1].toString());
			java.util.Date fecha_estado_cuenta = datos_pago[2] == null ? null : sdf.parse(datos_pago[2].toString());
			BigDecimal montoultimopago = datos_pago[3] == null ? null : new BigDecimal(datos_pago[3].toString());
			
			// A last payment dated after the statement counts toward this charge. If it already
			// covers the amount, the record fails with LOT016; otherwise it is subtracted, e.g.
			// 100 due with 30 paid leaves 70.
			if(fecha_ultimo_pago != null && fecha_estado_cuenta != null && fecha_estado_cuenta.before(fecha_ultimo_pago)){
				if(montoultimopago != null && montoultimopago.compareTo(montobig)>=0){
					throw new TorravioException("LOT016", "PAGOS ACUMULADOS MAYOR AL PAGO",new Object[]{cuenta_efectivo});	
				}
				if(montoultimopago!=null){
					montobig=montobig.subtract(montoultimopago);
				}
			}			
			// The cap comes after the subtraction, so with 70 left and 50 available the debit is
			// 50.
			if(montobig.compareTo(saldo)>=0){
				montobig=saldo;
				monto=montobig.toString();	
			}		
			FinancialRequest freq = pDetail.toFinancialRequest();
			freq.cleanItems();
			ItemRequest item = new ItemRequest(1, 2, cuenta_efectivo, Constant.BD_SUBACCOUNT,
					montobig,FinancialParameters.getInstance().getStringValue("localCurrency"));
	        item.setOrigincurrency(FinancialParameters.getInstance().getStringValue("localCurrency"));
	        // The debit carries a fixed description and the card number as its document.
	        freq.setDescription("CARGO POR DOMICILIACION DEL PAGO DE TDC");
	        freq.setDocument(cuenta_credito);
	        freq.addItem(item);
	        new FinancialTransaction(freq);
		}		
		return pDetail;
	}
	
	/**
	 * Same lookup as in CreditCardLote: returns zero when the company's account record at the
	 * default expiry timestamp is absent or has no available balance.
	 */
	private BigDecimal getAvailableBalance(final String pAccount, Detail pDetail) throws Exception {
        final Integer cia = pDetail.getCompany();
        TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Taccount taccount = Helper.getSession().get(Taccount.class,
                aKey);
        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());

        if (accountBalances == null) {
            return Constant.BD_ZERO;
        }
        return accountBalances.getAvailable() == null ? Constant.BD_ZERO
                : accountBalances.getAvailable();
    }
	
	/**
	 * Nothing is undone here; reversal returns the detail as received.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
