/*
 * Sets up the end-of-day debit card batch. prepare registers a log entry with the account count
 * and keeps the account result set in the inherited rSet field, and finish only logs the end.
 */
package com.torravio.debitcard.batch;

import com.torravio.batch.helper.AbstractBatchProcessorCommand;
import com.torravio.debitcard.batch.helper.Account;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;

public class DebitCardBatchProcessor extends AbstractBatchProcessorCommand {
    @Override
    public void prepare(GeneralRequest pGeneralRequest) throws Exception {

        Account acco = new Account(pGeneralRequest);
        BatchRequest batchreq = ((Detail) pGeneralRequest).getBatchrequest();

        // The count is logged before the accounts are fetched, and both come from the same batch
        // request.
        registerlog(batchreq, acco.getCountaccounts(batchreq), pGeneralRequest);
        rSet = acco.getAccounts(batchreq);

        LOG.error("Inicio del proceso de fin de dia : TARJETAS DE DEBITO");
    }

    @Override
    public void finish() throws Exception {
        LOG.error("Fin del proceso de fin de dia : TARJETAS DE DEBITO");
    }
}
