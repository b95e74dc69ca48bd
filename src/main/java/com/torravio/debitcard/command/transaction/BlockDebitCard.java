/*
 * Blocks a debit card at the end of a financial transaction. executeNormal resolves the
 * transaction's account from the first request item. When the transaction has receive accounts, it
 * marks the plastic card whose number is the request's document as BLOCKEDDEBIT. It also stamps
 * the first voucher item's accounting date as the card's transaction date, which WarmCardCommand
 * later measures the block from; reversing does nothing.
 */
package com.torravio.debitcard.command.transaction;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.debitcard.PlasticCardStatus;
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

public class BlockDebitCard implements EndTransactionCommand {

	private Taccount account;
	
    public void executeNormal(Voucher voucher) throws Exception {
		List<Treceiveaccount> lreceiveaccounts = TransactionHelper.getTransactionData().getTreceiveaccount();
		// This runs before the null check, so a missing account fails the step even when there are
		// no receive accounts.
		this.fillAccount(voucher);
		if (lreceiveaccounts != null) {
			this.process(account.getPk().getCpersona_compania(), voucher.getFinancialRequest().getDocument(),
					voucher.getItems().get(0).getMovement().getFcontable());

		}

	}

    public void executeReverse(Voucher voucher) throws Exception {
      

    }

	public void process(Integer company, String pCardNumber, Date pDate) throws Exception {
		Tplasticcard plasticcard = DebitCardHelper.getInstance().getPlasticCard(company, pCardNumber);
		// The card is looked up within the account's company, so a card number unknown there
		// leaves nothing changed.
		if (plasticcard != null) {

			plasticcard.setCestatusplastico(PlasticCardStatus.BLOCKEDDEBIT.getStatus());
			plasticcard.setFtransaccion(pDate);
			Helper.saveOrUpdate(plasticcard);
		}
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
		ItemRequest item = items.get(0);
		account = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
		if (account == null) {
			throw new TorravioException("DVI193","CUENTA NO ENVIADA");
        }
	}

}
