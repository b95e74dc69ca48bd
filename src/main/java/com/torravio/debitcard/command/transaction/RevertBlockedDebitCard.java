/*
 * Undoes a debit card block at the end of a financial transaction by putting back the card's
 * previous status. executeNormal resolves the account from the first request item and takes the
 * card number from a receive account of charge item 34. process then reloads the card and reads
 * the status stored in its previous versioncontrol row. The card changes only when that earlier
 * status is found, and reversing the transaction does nothing.
 */
package com.torravio.debitcard.command.transaction;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.card.Tplasticcard;

import java.sql.Date;
import java.util.List;

public class RevertBlockedDebitCard implements EndTransactionCommand {

	private Taccount account;
	
    public void executeNormal(Voucher voucher) throws Exception {
		List<Treceiveaccount> lreceiveaccounts = TransactionHelper.getTransactionData().getTreceiveaccount();
		this.fillAccount(voucher);
		if (lreceiveaccounts != null) {
			
			for (Treceiveaccount receive : lreceiveaccounts) {
				if (receive.getRubro_cobro().intValue() == 34) {
					this.process(receive.getNumerodocumento(),
							 voucher.getItems().get(0).getMovement().getFcontable());
				}
				// The break sits outside the if, so only the first receive account is checked, and
				// a 34 on any later entry is ignored.
				break;
			}

		}

	}

    public void executeReverse(Voucher voucher) throws Exception {
      

    }

	private void process(String pCardNumber, Date pDate) throws Exception {
		// The company comes from the account set by fillAccount, so this must run after it.
		Tplasticcard plasticcard = DebitCardHelper.getInstance().getPlasticCard(account.getPk().getCpersona_compania(), pCardNumber);
		if (plasticcard != null) {
			String oldStatus = getPenultimatePlasticCardEstatus(plasticcard);
			// A null status, from version 0 or from no matching row, leaves both the status and
			// the date unchanged.
			if (oldStatus != null) {
				plasticcard.setCestatusplastico(oldStatus);
				plasticcard.setFtransaccion(pDate);
				Helper.saveOrUpdate(plasticcard);
			}
		}
	}

	private String getPenultimatePlasticCardEstatus(Tplasticcard plasticcard) throws Exception {
		/**
		 * Si la versioncontrol es 0 entonces no tiene versiones anteriores.
		 * 	 */
		if (plasticcard.getVersioncontrol().intValue() == 0)
			return null ;
		
		String HQL = "select tp.cestatusplastico " +                                  
		             "FROM com.torravio.hb.persistence.card.Tplasticcard tp " +
		             "WHERE tp.pk.cpersona_compania=:company " +
		             "AND tp.pk.numerotarjeta=:cardnumber " +
		             "AND tp.versioncontrol=:version " +
		             "AND tp.pk.splastico=:sequence ";

	    UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL);  
	    utilHB.setInteger("company",plasticcard.getPk().getCpersona_compania());
	    utilHB.setString("cardnumber",plasticcard.getPk().getNumerotarjeta());
	    
	    // Example: a card at versioncontrol 3 with plastic sequence 1 reads the status stored for
	    // version 2 of that same plastic.
	    utilHB.setInteger("version",plasticcard.getVersioncontrol() - 1);
	    utilHB.setInteger("sequence",plasticcard.getPk().getSplastico());
	    
	    return (String) utilHB.getObject();
		
}
	
	/**
	 * Obtener la cuenta de trabajo.
	 * 
	 * @param pVoucher
	 * @throws Exception
	 *             No existe la cuenta de trabajo.
	 */
	private void fillAccount(Voucher pVoucher) throws Exception {
		List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
		// An empty items list fails here with an index error before the account check is reached.
		ItemRequest item = items.get(0);
		account = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
		if (account == null) {
			throw new TorravioException("DVI193","CUENTA NO ENVIADA");
        }
	}

}
