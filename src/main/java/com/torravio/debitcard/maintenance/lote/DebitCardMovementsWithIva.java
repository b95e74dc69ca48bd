/*
 * Posts a point-of-sale movement with VAT for a debit card. executeNormal scales NPos_Monto,
 * NPos_IVA and NPos_Cms down by 100, subtracts the VAT from the commission, finds the card's
 * principal account and calls debitTransaction. That method maps NPos_Tran to an event and builds
 * one request with three item groups (amount, net commission and VAT), all on the card's account,
 * then creates the FinancialTransaction with the current transaction and balance data.
 */
package com.torravio.debitcard.maintenance.lote;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.fininter.CodeTransactionType;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class DebitCardMovementsWithIva extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Same lookup as the movements command: card-account view row by company and card number,
	 * default expiry timestamp and principal flag.
	 */
	private static final String HQL_CARD = "FROM Tviewaccountcard o " +
			" WHERE o.pk.cpersona_compania=:cpersona_compania" +
			" AND o.pk.numerotarjeta=:numerotarjeta " +
			" AND o.pk.fhasta =:fhasta " +
			" AND o.principal =:principal ";

	@Override
    public Detail executeNormal(Detail detail) throws Exception {
        String numerotarjeta = detail.findFieldByNameCreate("NPos_TarJ")
                .getStringValue().trim();
        BigDecimal amount =  detail.findFieldByNameCreate("NPos_Monto").getBigDecimalValue().divide(new BigDecimal(100));
        BigDecimal iva = detail.findFieldByNameCreate("NPos_IVA").getBigDecimalValue().divide(new BigDecimal(100));
        BigDecimal comision =  detail.findFieldByNameCreate("NPos_Cms").getBigDecimalValue().divide(new BigDecimal(100));
        // The commission field includes VAT, so it is netted: Cms 500 and IVA 60 give 5.00 − 0.60
        // = 4.40. A VAT above the commission gives a negative commission item.
        comision = comision.subtract(iva);
        Tviewaccountcard viewaccountcard = getAccountFromCard(detail.getCompany(), numerotarjeta);
        // getAccountFromCard throws TDD002 rather than returning null, so this branch is always
        // taken when it returns.
        if (viewaccountcard!=null){
        	debitTransaction(detail, viewaccountcard, amount,iva,comision);
        }
        return detail;
    }

	@SuppressWarnings( { "unchecked", "rawtypes" })
    public Tviewaccountcard getAccountFromCard(Integer cpersona_compania, String numerotarjeta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CARD);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("numerotarjeta", numerotarjeta);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("principal", Constant.BD_ONE_INTEGER.toString());
        utilHB.setReadonly(true);
        
        Tviewaccountcard taccountview = (Tviewaccountcard) utilHB.getObject();
        if (taccountview == null) {
            throw new TorravioException("TDD002", "NO EXISTE TARJETA {0} ASOCIADA A UNA CUENTA",
                    new Object[] { numerotarjeta });
        }

        return taccountview;
    }
	
	
	
	@SuppressWarnings("static-access")
	private Tsubsystemtransactionevent obtainEvent(Integer company, String transactionType)
			throws Exception {
		// Only the transaction type is used; terminal and network are empty and the international
		// flag is false.
		CodeTransactionType ctransactionType = CodeTransactionType.getCodeTransactionType(
				transactionType, "","",false);
		// No mapping, or a mapping with an empty event, throws TDD003.
		if (ctransactionType==null || ctransactionType.getEvent().compareTo("")==0)
			throw new TorravioException("TDD003", "NO EXISTE EVENTO PARA EL CODIGO {0} REFERENTE AL TIPO DE TRANSACCION",
					new Object[] { transactionType });
		// Events here are read from the VIEW subsystem, not from the DEBITCARD subsystem used by
		// the movements command.
		return FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.VIEW.getCode(),
				ctransactionType.getEvent(), company);
	}

	public void debitTransaction(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount , 
			BigDecimal iva , BigDecimal comision)
			throws Exception {
		String transactionType = (String) detail.findFieldByName("NPos_Tran").getValue();
        Tsubsystemtransactionevent event = obtainEvent(detail.getCompany(), transactionType);
        // A null event from the lookup also ends in TDD003, so this method never returns without
        // posting.
        if (event!=null){
    		FinancialRequest financialRequest = detail.toFinancialRequest();
    		financialRequest.cleanItems();
    		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
    		financialRequest.setTransaction(event.getCtransaccion());
    		financialRequest.setVersion(event.getVersiontransaccion());

    		Transaction transaction = 
    		        new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
    		String debitAccount = viewaccountcard.getPk().getCcuenta();
    		// Debit and credit use the same card account, so any paired item also lands on the
    		// card account.
    		String creditAccount = viewaccountcard.getPk().getCcuenta();
    		
    		// Monto en el rubro del evento, comision en el rubro +2 e IVA en el rubro +4
    		addItemRequest(financialRequest, transaction.getTitemdefinition(event.getRubro()), event.getRubro(), debitAccount, creditAccount, amount);
			
    		// With event item 10, the commission goes to item 12 and the VAT to item 14, and the
    		// definition for each item is read separately.
    		addItemRequest(financialRequest, transaction.getTitemdefinition(event.getRubro().intValue()+2), event.getRubro().intValue()+2, debitAccount, creditAccount, comision);
        	
        	addItemRequest(financialRequest, transaction.getTitemdefinition(event.getRubro().intValue()+4), event.getRubro().intValue()+4, debitAccount, creditAccount, iva);
            
            // All three item groups are posted together in one transaction, together with the
            // current transaction and balance data.
            new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(), TransactionBalance
                    .getBalanceData());
        }
        else{
    		throw new TorravioException("TDD003", "NO EXISTE EVENTO PARA EL CODIGO {0} REFERENTE AL TIPO DE TRANSACCION",
    				new Object[] { transactionType });
        	
        }
	}

	
    /**
     * Adds the debit item, plus a credit item on the paired item when the definition has one; both
     * use the debit account's currency. Zero commission or VAT still adds items.
     */
    public void addItemRequest(FinancialRequest financialRequest, Titemdefinition itemdefinition, Integer item, 
            String debitAccount, String creditAccount, BigDecimal amount) throws Exception {
        Integer company = financialRequest.getCompany();
        if (debitAccount != null) {
        	Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(debitAccount,
                        company);
            ItemRequest itemdeb = new ItemRequest(item, company, debitAccount, Constant.BD_SUBACCOUNT,
                    amount, tdebitAccount.getCmoneda());
            itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());
            financialRequest.addItem(itemdeb);
            if (itemdefinition.getRubro_par() != null) {
                ItemRequest itemcre = new ItemRequest(itemdefinition.getRubro_par(), company, creditAccount,
                        Constant.BD_SUBACCOUNT, amount, tdebitAccount.getCmoneda());
                financialRequest.addItem(itemcre);
            }
        }
    }
	

	
	/**
	 * Reversal posts nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	

}
