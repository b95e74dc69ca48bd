/*
 * Registers for the renewal-charge process each account and card whose next charge date falls on
 * or before the accounting date. getAccounts runs the three-way join and leaves a scroll in rSet.
 * execute walks that scroll, saves one RENEW_DEBIT_CARD record under the DEBITCARD subsystem per
 * row, and closes the scroll in its finally block.
 */
package com.torravio.debitcard.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.debitcard.batch.helper.ProcessAccountHelper;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;

import org.hibernate.ScrollableResults;

/**
 * Registra para proceso la renovacion de las tarjetas de debito cuyo proximo cobro ya se cumplio
 */
public class RenewDebitCardCommand implements TemporalBatchCommand {

    private ScrollableResults rSet;
    
    // solo cobra la renovacion a la tarjeta que no tiene estado NEW
    private static final String HQL_DEBIT_CARD = " select a.pk.ccuenta, a.pk.cpersona_compania, a.pk.numerotarjeta"+
                                                 " from com.torravio.hb.persistence.acco.view.Tservicecontrolaccount a,"+
                                                 " com.torravio.hb.persistence.card.Tplasticcard b, "+
                                                 " com.torravio.hb.persistence.acco.Taccount c"+
                                                 " where c.pk.ccuenta=a.pk.ccuenta "+
                                                 " and c.pk.fhasta = :todate "+
                                                 " and c.cestatuscuenta = '002' "+
                                                 " and c.ccondicionoperativa = 'NOR' "+
                                                 " and a.pk.numerotarjeta = b.pk.numerotarjeta"+
                                                 " and a.pk.cpersona_compania = :company"+
                                                 " and a.fproximocobro <= :dateto"+
                                                 " and b.pk.fhasta = :todate"+
                                                 " and b.cestatusplastico in ('BWR','NOR', 'ACT')"; 


    public void execute(BatchRequest batchRequest) throws Exception {

        try {
            getAccounts(batchRequest);

            while(rSet.next()){
                Object[] row = rSet.get();

                // Row order is account, company, card, as selected; the constructor takes company
                // first.
                ProcessAccountHelper pah = new ProcessAccountHelper((Integer)row[1], (String) row[0], (String)row[2]);
                // A failed save is only logged at info level and the loop moves on, so one account
                // cannot stop the batch. The row still matches the query on a later run while its
                // next charge date stays on or before that run's accounting date.
                try {
                pah.saveTprocessviewaccount(batchRequest.getAccountingdate(),
                                            ProcessTypes.RENEW_DEBIT_CARD.getProcess(), null, SubsystemTypes.DEBITCARD,
                                            batchRequest.getTransactionSubsystem(), batchRequest.getTransactionCode(), batchRequest.getTransactionversion());
                } catch (Exception e) {
                //Si ya procesada la cuenta, se registrara el monto a cobrar en siguiente fecha contable
                    TorravioLogger.getLogger().info("Cuenta: " + (String) row[0] + " Tarjeta: " + (String)row[2] + " en siguiente fecha contable");
                }
            }

        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }
    }

    private void getAccounts(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_DEBIT_CARD);

        utilHB.setInteger("company", pBatchRequest.getCompany());
        // dateto is the current accounting date, so the <= comparison includes charges due that
        // same day. todate takes the DEFAULT_EXPIRY_DATE constant.
        utilHB.setDate("dateto", pBatchRequest.getAccountingdate());
        utilHB.setDate("todate", ApplicationDates.DEFAULT_EXPIRY_DATE);

        rSet = utilHB.getScroll();

    }
}
