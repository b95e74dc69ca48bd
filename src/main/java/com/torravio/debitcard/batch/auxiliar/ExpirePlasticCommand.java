/*
 * Registers for the expire-plastic process each account linked to a card whose plastic expires
 * before the next accounting date. getAccounts runs the join query and leaves a scroll in the rSet
 * field. execute walks that scroll, saves one process record per row with company, account and
 * card number, and closes it in its finally block. An exception from any save is not caught here
 * and stops the loop.
 */
package com.torravio.debitcard.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.batch.helper.ProcessAccountHelper;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;

import org.hibernate.ScrollableResults;

/**
 * Registra para proceso las cuentas con tarjetas cuyo plastico ha expirado
 */
public class ExpirePlasticCommand implements TemporalBatchCommand {

    private ScrollableResults rSet;

    /**
     * Both sides are limited to rows whose fhasta equals the default expiry date. The account link
     * must have debitocargos set to '1', and cards with status 'ANU' are left out.
     */
    private static final String HQL_PLASTIC_CARD = "select a.pk.ccuenta, a.pk.cpersona_compania, a.pk.numerotarjeta "+
                                                   " from com.torravio.hb.persistence.acco.view.Tviewaccountcard a,  com.torravio.hb.persistence.card.Tplasticcard b" +
                                                   " where a.pk.numerotarjeta = b.pk.numerotarjeta" +
                                                   " and a.pk.fhasta = :todate" +
                                                   " and a.pk.cpersona_compania = :company"+
                                                   " and a.debitocargos = '1'"+
                                                   " and b.pk.fhasta = :todate"+
                                                   " and b.fexpiracion < :dateto"+
                                                   " and b.cestatusplastico <> 'ANU'";

    public void execute(BatchRequest batchRequest) throws Exception {

        try {
            getAccounts(batchRequest);

            // Each row holds account, company and card number in the query's select order, and the
            // constructor below takes them as company, account, card.
            while(rSet.next()){
                Object[] row = rSet.get();

                ProcessAccountHelper pah = new ProcessAccountHelper((Integer)row[1], (String) row[0], (String)row[2]);
                pah.saveTprocessviewaccount(batchRequest.getAccountingdate(),
                                            ProcessTypes.EXPIRE_PLASTIC.getProcess(), null, SubsystemTypes.DEBITCARD,
                                            batchRequest.getTransactionSubsystem(), batchRequest.getTransactionCode(), batchRequest.getTransactionversion());
            }

        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }
    }

    private void getAccounts(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_PLASTIC_CARD);

        utilHB.setInteger("company", pBatchRequest.getCompany());
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setDate("datefrom", pBatchRequest.getPreviousaccountingdate());
        // dateto is the next accounting date and the comparison is strict, so a plastic that
        // expires exactly on that date is not included.
        utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate()); 

        rSet = utilHB.getScroll();

    }
}
