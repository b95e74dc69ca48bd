/*
 * Restores debit cards on a batch account to normal status once a block has lasted long enough.
 * execute finds the warm-card action for the account and loads the account. It then walks the
 * account's plastic cards and handles only the one whose number matches the action's card number.
 * That card is reloaded, and its transaction date, which BlockDebitCard stamps when it blocks a
 * card, is compared with the batch's next accounting date.
 */
package com.torravio.debitcard.batch.process;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;
import com.torravio.hb.persistence.card.Tplasticcard;

import java.util.List;
import java.util.Map;

public class WarmCardCommand implements ProcessorAccountBatchCommand
{
	/**
	 * These fields are shared state: execute sets the account and batch request, getPlastic sets
	 * the card, and the later private steps read them.
	 */
	private Taccount taccount;
	private BatchRequest br;
	private Tplasticcard plastic;
	
    public void execute(
    		GeneralRequest pGeneralRequest,Map<String, BatchActionBean> process
    		)
    				throws Exception
    {
      
        BatchActionBean action=process.get(ProcessTypes.WARMCARD_PROCESS.getProcess());
        
        // Accounts with no warm-card action in the process map are left untouched.
        if (action==null)
            return;
        
        br = ((Detail) pGeneralRequest).getBatchrequest();
        taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(),br.getAccount());
		process_debitcards(pGeneralRequest, action);

    }
    
    private void process_debitcards(GeneralRequest pGeneralRequest,BatchActionBean action)throws Exception
    {
    	String cardnumber = null;
  
    	List<Tplasticcard> lplastic = DebitCardHelper.getInstance().getPlasticCard(taccount);
						
    		
		if (lplastic!=null)
			for (Tplasticcard plasticcard:lplastic){
				// The card number comes from the action rather than from the plastic, so only a
				// plastic whose number equals it is processed.
				cardnumber = ((Tprocessbatchaccount)action).getNumerotarjeta();
				if (cardnumber!=null && cardnumber.compareTo(plasticcard.getPk().getNumerotarjeta())==0)
					process(cardnumber);	
			}
    }
    
    private void process(String pCardnumber)throws Exception{
    	this.getPlastic(pCardnumber);
    	
    	if (plastic!=null){
    		
    		Dates datefrom = new Dates(plastic.getFtransaccion());
    		Dates dateto = new Dates(br.getNextaccountingdate());
    		// The difference is taken from the block's transaction date to the next accounting
    		// date; a result of 2 or more sets the card back to NORMAL, and 1 or less leaves it as
    		// it is.
    		Integer blockeddays = dateto.substract(datefrom);
    		
    		if (blockeddays>=2){
    			plastic.setCestatusplastico(PlasticCardStatus.NORMAL.getStatus());
    			Helper.saveOrUpdate(plastic);
    		}
    	}
    }

    private void getPlastic(String pCardnumber)throws Exception{
    	Tplasticcard plasticcard = DebitCardHelper.getInstance().getPlasticCard(taccount.getPk().getCpersona_compania(), pCardnumber);
		
    	if (plasticcard!=null)
    		plastic = plasticcard;
		
	}
}
