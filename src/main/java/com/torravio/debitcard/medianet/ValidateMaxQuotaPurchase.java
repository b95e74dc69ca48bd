/*
 * Validates an MDN purchase against the card's open MDN purchase quota and then against the daily
 * purchase balance of the card-account control row. The amount is the VALOR of the FINANCIERO
 * table and the day is the date part of FTRANSACCION. When the control row's last-use date equals
 * the transaction day, the amount is debited from the remaining balance; otherwise the row
 * restarts from the full quota minus this amount. CreditCancellationPurchase adds amounts back to
 * the same balance.
 */
package com.torravio.debitcard.medianet;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

/**
 * Validacion cupos de tarjeta debito 
 * METODO
 * MDN
 */

public class ValidateMaxQuotaPurchase extends MaintenanceCommand {
    /**
     * Only the quota row whose fhasta equals the default expiry timestamp is found, the one
     * DebitCardNewCards writes for its own channel.
     */
    private static final String HQL_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotadebitcard dc WHERE dc.pk.fhasta = :fhasta AND dc.pk.numerotarjeta = :pan AND dc.pk.ccanal = 'MDN' AND dc.pk.cpersona_compania = :cia";
	/**
	 * Identical to the query in CreditCancellationPurchase.
	 */
	private static final String HQL_DAILY_QUOTA ="FROM com.torravio.hb.persistence.card.Tquotacontrolcard dc WHERE dc.pk.numerotarjeta = :pan AND dc.pk.ccuenta = :account AND dc.pk.ccanal = 'MDN' AND dc.pk.cpersona_compania = :cia";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
	    Integer company = pDetail.getCompany();
	    String pan = (String) pDetail.findFieldByName("PAN").getValue();
	    String account =(String) pDetail.findFieldByName("CUENTA").getValue(); 
        // A missing quota row is rejected below with the same DVI253 error as an excessive amount.
        Tquotadebitcard tquotadebitcard  = getQuotaDebit(pan,company);
        Table table = pDetail.findTableByName("FINANCIERO");
        String value = "";
        // Each record overwrites value, so the last record's VALOR wins.
        for (Record r : table.getRecords()) {
            value = (String) r.findFieldByName("VALOR").getValue();
        }
        // With no records, value stays empty and this constructor throws NumberFormatException.
        BigDecimal amount = new BigDecimal(""+value);
        /**
         * OBTENER CUPO PARA EL CANAL Y VALIDAR
         */
        if (tquotadebitcard==null || amount.compareTo(tquotadebitcard.getCupocompras())>0){
            throw new TorravioException("DVI253", "EL MONTO A COMPRAR NO PUEDE SER MAYOR AL CUPO", new Object[] {});
        }
        /**
         * OBTEN REGISTRO DE CONTROL DE CUENTAS
         */
        Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan,account,company);
        if (tquotacontrolcard!=null) {
            String transactionDate = (String) pDetail.findFieldByName("FTRANSACCION").getValue();
            // Keeps the first ten characters, the date part of a yyyy-MM-dd-prefixed value; a
            // shorter string throws StringIndexOutOfBoundsException.
            transactionDate = transactionDate.substring(0,10);
            Date transaction = (Date)BeanManager.convertObject(transactionDate, java.sql.Date.class);
            Date date = tquotacontrolcard.getFultimouso();
            // A never-used row is given the day before the transaction, which forces the reset
            // branch.
            if (date==null){
                Dates dates = new Dates(transaction);
                dates.addField(Calendar.DAY_OF_YEAR, -1);
                date = dates.getDate();
            }
            // Same day: for example, a balance of 300 and a purchase of 200 leave 100, while 350
            // fails with DVI254.
            BigDecimal balance =  tquotacontrolcard.getSaldocupocompras();
            /**
             * SI ES DIFERENTE AL DIA ACTUAL REFRESCAR REGISTRO DE CONTROL 
             * LUEGO VALIDAR MONTO CON EL CUPO GENERAL
             */
            if (date.equals(transaction)){ //mismo dia
                if (amount.compareTo(balance)>0){
                    throw new TorravioException("DVI254", "LA COMPRA EXCEDE SU CUPO DIARIO", new Object[] {});
                }
                setBalanceDailyQuotaDebit(tquotacontrolcard,balance,amount);
            }else {
                // New day: the balance restarts from the full purchase quota, for example 500
                // minus 200 stores 300, and the last-use date becomes the transaction day.
                setDailyQuotaDebit(tquotacontrolcard,transaction,tquotadebitcard.getCupocompras(),amount);
            }
        }
        return pDetail;
	}

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
    /**
     * OBTENER LOS CUPOS POR TARJETA-CANAL
     * @param pan
     * @param company
     * @return cupos de la tarjeta para el canal
     * @throws Exception
     */
	private Tquotadebitcard getQuotaDebit(String pan,Integer company) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_QUOTA);
        // Bound to the default expiry timestamp, matching the fhasta that DebitCardNewCards stores
        // in quota keys.
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp()); 
        utilHB.setString("pan",pan); 
        utilHB.setInteger("cia",company);
        
        return (Tquotadebitcard) utilHB.getObject();
	}
    /**
     * OBTENER REGISTRO DE CONTROL POR CANAL-TARJETA-CUENTA
     * @param pan
     * @param account
     * @param company
     * @return registro de control, o null si no existe
     */
    private Tquotacontrolcard getDailyQuotaDebit(String pan,String account,Integer company) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DAILY_QUOTA);
        utilHB.setString("pan",pan); 
        utilHB.setString("account",account);
        utilHB.setInteger("cia",company);
        
        return (Tquotacontrolcard) utilHB.getObject();
    }
   
    /**
     * Persists the reduced daily purchase balance within the current day.
     */
    private void setBalanceDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard,BigDecimal balance,BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocupocompras(balance.subtract(amount));

        Helper.update(tquotacontrolcard);
    }
    
    /**
     * Starts a new daily window by storing the quota minus this purchase and the transaction day.
     */
    private void setDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard,Date transaction,BigDecimal quota,BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocupocompras(quota.subtract(amount));
        tquotacontrolcard.setFultimouso(transaction);

        Helper.update(tquotacontrolcard);
    }
}//end ValidateMaxQuotaPurchase
