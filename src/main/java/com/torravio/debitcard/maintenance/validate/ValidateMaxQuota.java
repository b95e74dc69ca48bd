/*
 * Checks an ATM withdrawal in AMMOUNT against the card's channel quota and then against its daily
 * balance. When a daily control row exists, it debits the amount from that row. If the row was
 * last used on a different day, or never, the balance restarts at the full quota minus this
 * amount. Rejections are raised as TorravioException before any row is updated.
 */
package com.torravio.debitcard.maintenance.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

/**
 * Validacion cupos de tarjeta debito 
 * METODO
 * ATM
 *
 */
public class ValidateMaxQuota extends MaintenanceCommand {
	/**
	 * Fixed channel for both the quota lookup and the daily control lookup.
	 */
	private static final String CHANNEL= "ATM";

	public Detail executeNormal(Detail detail) throws Exception {
	    BigDecimal amount = detail.findFieldByNameCreate("AMMOUNT").getBigDecimalValue();
	    String cardId = detail.findFieldByNameCreate("CARD").getStringValue().trim();

	    validateQuota(detail.getCompany(),cardId,amount,CHANNEL);
		return detail;
	}


	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
	/**
	 * Runs three lookups through DebitCardHelper in order: the channel quota, the account linked
	 * to the card, and that account's daily control row for the channel.
	 */
	private void validateQuota(Integer company, String cardId, BigDecimal amount, String channel) throws Exception {
	    /**
	     * OBTENER CUPO PARA EL CANAL Y VALIDAR
	     */
        BigDecimal cupoRetiro = DebitCardHelper.getInstance().obtainQuota(cardId,company,channel);
        // The first check compares against the total per-operation quota, whatever has already
        // been spent today.
        if (amount.compareTo(cupoRetiro)>0){
            throw new TorravioException("", "", new Object[] {});
        }
        /**
         * OBTENER CUENTA DE TARJETA
         */
        Tviewaccountcard viewaccountcard = DebitCardHelper.getInstance().obtainAccountFromCard(company,cardId);
        /**
         * OBTENER CONTROL DE CUPO PARA EL DIA Y EL CANAL
         */
        Tquotacontrolcard tquotacontrolcard =DebitCardHelper.getInstance().obtainDailyQuotaDebit(cardId,viewaccountcard.getPk().getCcuenta(),company,channel);
        // Without a control row no daily limit is enforced; the amount has already been checked
        // against the quota.
        if (tquotacontrolcard!=null) {
            /**
             * OBTENER FECHAS-CUPOS RESIDUALES
             */
            Date transaction = ApplicationDates.getDBDate();
            Date date = tquotacontrolcard.getFultimouso();
            // A never-used row is given yesterday's date, so the equality check below fails and
            // the row is reset.
            if (date==null){
                Dates dates = new Dates(transaction);
                dates.addField(Calendar.DAY_OF_YEAR, -1);
                date = dates.getDate();
            }
            // Same day: for example, with a balance of 300, an amount of 200 leaves 100, and 400
            // is rejected.
            BigDecimal balance =  tquotacontrolcard.getSaldocuporetiro();
            /**
             * SI ES DIFERENTE AL DIA ACTUAL REFRESCAR REGISTRO DE CONTROL 
             * LUEGO VALIDAR MONTO CON EL CUPO GENERAL
             */
            if (date.equals(transaction)){ //mismo dia
                if (amount.compareTo(balance)>0){
                    throw new TorravioException("", "", new Object[] {});
                }
                setBalanceDailyQuotaDebit(tquotacontrolcard,balance,amount);
            }else {
                // New day: for example, a quota of 500 and an amount of 200 store 300 and set the
                // last-use date to today.
                setDailyQuotaDebit(tquotacontrolcard,transaction,cupoRetiro,amount);
            }
        }
	}
	
    /**
     * Persists the reduced daily withdrawal balance; the last-use date already equals today.
     */
    private void setBalanceDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard,BigDecimal balance,BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocuporetiro(balance.subtract(amount));
        Helper.update(tquotacontrolcard);
    }
    
    /**
     * Restarts the daily window: the stored balance is derived from the full quota, not from the
     * old balance.
     */
    private void setDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard,Date transaction,BigDecimal quota,BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocuporetiro(quota.subtract(amount));
        tquotacontrolcard.setFultimouso(transaction);
        Helper.update(tquotacontrolcard);
    }
}
