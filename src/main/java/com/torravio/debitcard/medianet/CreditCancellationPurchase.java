/*
 * Reverses a purchase with a debit card on the MDN channel by returning its amount to the daily
 * purchase balance. It reads MONTO, PAN and CUENTA, loads the MDN control row for card, account
 * and company, and adds the amount to its remaining purchase balance. It performs no date check,
 * so the credit lands in whatever day the row currently tracks. If no row exists, nothing changes.
 */
package com.torravio.debitcard.medianet;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Transaccion que anula compra con tarjeta debito.
 * METODO
 * MDN
 */
public class CreditCancellationPurchase extends MaintenanceCommand {
    /**
     * Same query as in ValidateMaxQuotaPurchase, so both operate on the same MDN control row.
     */
    private static final String HQL_DAILY_QUOTA ="FROM com.torravio.hb.persistence.card.Tquotacontrolcard dc WHERE dc.pk.numerotarjeta = :pan AND dc.pk.ccuenta = :account AND dc.pk.ccanal = 'MDN' AND dc.pk.cpersona_compania = :cia";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer company = pDetail.getCompany();
        String amount =(String) pDetail.findFieldByName("MONTO").getValue();
        // A null MONTO becomes the text "null" here, and a non-numeric value makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal value = new BigDecimal(""+amount);
        String pan = (String) pDetail.findFieldByNameCreate("PAN").getValue();
        String account =(String) pDetail.findFieldByName("CUENTA").getValue(); 
        /**
         * OBTEN REGISTRO DE CONTROL DE CUENTAS
         */
        Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan,account,company);
        // A card without a control row has no daily balance to restore.
        if (tquotacontrolcard!=null) {
            setBalanceDailyQuotaDebit(tquotacontrolcard,tquotacontrolcard.getSaldocupocompras(),value);
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    /**
     * The channel is fixed to MDN inside the HQL; only card, account and company are bound.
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
     * RESTAURAR SALDOS DE CUPOS DIARIOS CUANDO LA COMPRA ES ANULADA
     * @param tquotacontrolcard
     * @param balance
     * @param amount
     * @throws Exception
     */
    private void setBalanceDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard,BigDecimal balance,BigDecimal amount) throws Exception {
        // Adds the amount back; for example, a balance of 100 and an amount of 50 give 150.
        tquotacontrolcard.setSaldocupocompras(balance.add(amount));

        Helper.update(tquotacontrolcard);
    }
    
}//end CreditCancellationPurchase
