/*
 * Runs for a batch account only when its process map has an EXPIRE_PLASTIC entry. It keeps the
 * detail's batch request and loads the account for that company and account number into fields. It
 * also calls cloneMe on the detail's financial request, whose result is not kept.
 */
package com.torravio.debitcard.batch.process;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;

import java.util.Map;

/**
 * Obtiene la cuenta a procesar cuando existe el proceso de expiracion de plasticos
 */
public class ConfirmDebitCardCommand implements ProcessorAccountBatchCommand {
    
    private Taccount taccount;
    private BatchRequest batchrequest;
    
    public void execute(GeneralRequest pGeneralRequest, 
    					 Map<String, BatchActionBean> mProcess) throws Exception {
    	
        // The map is keyed by process code; no entry means this account was not registered for
        // plastic expiry.
        BatchActionBean action=mProcess.get(ProcessTypes.EXPIRE_PLASTIC.getProcess());
        
        if(action==null){
        	return ;        	
        }
                
        batchrequest=((Detail)pGeneralRequest).getBatchrequest();        
        ((Detail)pGeneralRequest).toFinancialRequest().cloneMe();
       
    	taccount = TransactionHelper.getTransactionData().getAccount(
			            batchrequest.getCompany(),
			            batchrequest.getAccount());
    	
    }

}
