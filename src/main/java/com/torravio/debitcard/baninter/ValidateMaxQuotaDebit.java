package com.torravio.debitcard.baninter;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

/**
 * Checks a card withdrawal against the per-card limit and the daily balance kept per card and
 * account, and updates that balance.
 */
public class ValidateMaxQuotaDebit extends MaintenanceCommand {

    private static final String HQL_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotadebitcard dc "
            + "WHERE dc.pk.fhasta = :fhasta "
            + "AND dc.pk.numerotarjeta = :pan "
            + "AND dc.pk.ccanal = 'BNT' "
            + "AND dc.pk.cpersona_compania = :cia";

    private static final String HQL_DAILY_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotacontrolcard dc "
            + "WHERE dc.pk.numerotarjeta = :pan "
            + "AND dc.pk.ccuenta = :account "
            + "AND dc.pk.ccanal = 'BNT' "
            + "AND dc.pk.cpersona_compania = :cia";

    /**
     * Sums nothing: it returns the single account-currency value of the debit movement with rubro
     * 1 for the message, so more than one match depends on how getObject handles it.
     */
    private static final String HQL_TOTAL_DEBIT = "SELECT tm.valormonedacuenta "
            + "FROM com.torravio.hb.persistence.fin.Tmovement tm "
            + "WHERE tm.pk.numeromensaje = :message "
            + "AND tm.ccuenta = :account "
            + "AND tm.debitocredito = 'D' "
            + "AND tm.rubro = '1'";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        Integer company = pDetail.getCompany();

        /* Obtener el campo de idtransacion original */
        Field field = pDetail.findFieldByName("IDTRANSACCIONORIGINAL");

        /* Obtener el codigo de cuenta */
        String account = (String) pDetail.findFieldByName("CUENTA").getValue();

        /* Obtener el campo pan */
        String pan = (String) pDetail.findFieldByName("PAN").getValue();

        // When an original transaction id is present, its debited amount is first given back to
        // the daily balance before the new amount is checked and taken.
        if (field != null && field.getValue() != null) {

            /* Obtener el monto a retirar de la transaccion original */
            String transaction = (String) field.getValue();
            // A missing movement counts as zero, so the balance is left unchanged.
            BigDecimal total = getTotalDebit(transaction, account);
            if (total == null) {
                total = BigDecimal.ZERO;
            }

            /* Obtener el saldo cupo diario por el pan */
            Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan, account, company);
            // Without a control row there is no daily balance to give back to, as in execute.
            if (tquotacontrolcard != null) {
                BigDecimal monto = tquotacontrolcard.getSaldocuporetiro();
                monto = monto.add(total);

                /* Setear al cupo diario del pan el monto de la transaccion original */
                tquotacontrolcard.setSaldocuporetiro(monto);

                // This update is saved before execute runs, so if execute then throws, rollback of
                // both depends on the surrounding transaction.
                Helper.update(tquotacontrolcard);
            }

            /* Ejecutar la operacion */
            execute(pDetail, company, account, pan);

        } else {

            /* Ejecutar la operacion */
            execute(pDetail, company, account, pan);
        }
        return pDetail;
    }

    /**
     * Reversal puts the amount of the reversed message back into the daily balance, e.g. balance
     * 100 plus reversed 40 gives 140.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        Integer company = pDetail.getCompany();
        // The amount is looked up by the reversed message id, not the current one.
        String messageReverse = pDetail.getMessageidreverse();

        /* Obtener el codigo de cuenta */
        String account = (String) pDetail.findFieldByName("CUENTA").getValue();
        BigDecimal total = getTotalDebit(messageReverse, account);
        if (total == null) {
            total = BigDecimal.ZERO;
        }

        /* Obtener el campo pan */
        String pan = (String) pDetail.findFieldByName("PAN").getValue();

        /* Obtener el saldo cupo diario por el pan */
        Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan, account, company);
        // Without a control row there is nothing to give back.
        if (tquotacontrolcard != null) {
            BigDecimal monto = tquotacontrolcard.getSaldocuporetiro();
            monto = monto.add(total);

            /* Devolver al cupo diario del pan el monto de la transaccion reversada */
            tquotacontrolcard.setSaldocuporetiro(monto);

            Helper.update(tquotacontrolcard);
        }

        return pDetail;
    }

    /**
     * Rejects the withdrawal if it exceeds the card limit, then either subtracts it from today's
     * balance or restarts the balance on a new day.
     */
    private void execute(Detail pDetail, Integer company, String account, String pan) throws Exception {

        String messageNumber = pDetail.getMessageid();

        Tquotadebitcard tquotadebitcard = getQuotaDebit(pan, company);
        BigDecimal total = getTotalDebit(messageNumber, account);
        if (total == null) {
            total = BigDecimal.ZERO;
        }

        // Equal to the limit is allowed; only a strictly greater amount fails.
        if (total.compareTo(tquotadebitcard.getCuporetiro()) > 0) {
            throw new TorravioException("DVI250", "EL MONTO A RETIRAR NO PUEDE SER MAYOR AL CUPO");
        }

        Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan, account, company);
        // Without a control row only the card limit is enforced and nothing is recorded.
        if (tquotacontrolcard != null) {

            /* Obtener la fecha de la transaccion */
            String transactionDate = (String) pDetail.findFieldByName("FTRANSACCION").getValue();
            // Keeps the first ten characters, the date part, so two times on the same day compare
            // equal below.
            transactionDate = transactionDate.substring(0, 10);
            Date transaction = (Date) BeanManager.convertObject(transactionDate, Date.class);

            /* Obtener la ultima fecha de uso del cupo */
            Date date = tquotacontrolcard.getFultimouso();
            // With no last-use date, one day before the transaction is used so the branch below
            // takes the new-day path.
            if (date == null) {

                /* Si la ultima fecha es null, se le asigna un dia menos a la fecha de la transaccion */
                Dates dates = new Dates(transaction);
                dates.addField(Calendar.DAY_OF_YEAR, -1);
                date = dates.getDate();
            }

            BigDecimal balance = tquotacontrolcard.getSaldocuporetiro();
            // Same day: draw from the remaining balance. Any other day: balance restarts from the
            // full limit, e.g. limit 500 and amount 120 leave 380.
            if (date.equals(transaction)) {

                /* El saldo tiene que ser mayor o igual a lo que se va a retirar */
                if (total.compareTo(balance) > 0) {
                    throw new TorravioException("DVI251", "LA CANTIDAD INGRESADA EXCEDE SU CUPO DIARIO");
                }
                setBalanceDailyQuotaDebit(tquotacontrolcard, balance, total);

            } else {

                /* Setear el retiro diario por el pan resultado del cupo de retiro diario menos el ultimo retiro hecho */
                setDailyQuotaDebit(tquotacontrolcard, transaction, tquotadebitcard.getCuporetiro(), total);
            }
        }
    }

    private Tquotadebitcard getQuotaDebit(String pan, Integer company) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_QUOTA);
        // Only the current limit row, marked by the default expiry timestamp, is matched.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("pan", pan);
        utilHB.setInteger("cia", company);
        return (Tquotadebitcard) utilHB.getObject();
    }

    private Tquotacontrolcard getDailyQuotaDebit(String pan, String account, Integer company) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DAILY_QUOTA);
        utilHB.setString("pan", pan);
        utilHB.setString("account", account);
        utilHB.setInteger("cia", company);
        return (Tquotacontrolcard) utilHB.getObject();
    }

    private BigDecimal getTotalDebit(String messageNumber, String account) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TOTAL_DEBIT);
        utilHB.setString("message", messageNumber);
        utilHB.setString("account", account);
        return (BigDecimal) utilHB.getObject();
    }

    private void setBalanceDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard, BigDecimal balance, BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocuporetiro(balance.subtract(amount));
        Helper.update(tquotacontrolcard);
    }

    private void setDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard, Date transaction, BigDecimal quota, BigDecimal amount) throws Exception {
        tquotacontrolcard.setSaldocuporetiro(quota.subtract(amount));
        tquotacontrolcard.setFultimouso(transaction);
        Helper.update(tquotacontrolcard);
    }
}
