/*
 * Pays a credit card from a cash account. The account in CUENTA_EFECTIVO is debited through a
 * FinancialTransaction, and the card account in CUENTA_CREDITO is then credited by calling
 * TC_UTILCAJA.PROCESAPAGO. The requested MONTO is capped at the cash account's available balance,
 * which getAvailableBalance reads from the account record valid at the default expiry timestamp. A
 * zero or negative balance stops the record with LOT006 before any request is built. The
 * FinancialTransaction for the debit is created before the procedure runs, so a DVI175 failure
 * arises after it. Reversal returns the detail unchanged.
 */
package com.torravio.creditcard;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;

/**
 * Pago de Tarjetas de Credito mediante archivos
 *
 *
 */
public class CreditCardLote extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String cuenta_credito = (String) pDetail.findFieldByName("CUENTA_CREDITO").getValue();
		String monto = (String) pDetail.findFieldByName("MONTO").getValue();
		BigDecimal montobig=new BigDecimal(monto);
		String cuenta_efectivo = (String) pDetail.findFieldByName("CUENTA_EFECTIVO").getValue();		
		Date fecha = pDetail.getAccountingdate();
		
		BigDecimal saldo= Constant.BD_ZERO;
		// A missing account comes back as zero, so it ends in LOT006 as a zero or negative balance does.
		saldo= getAvailableBalance(cuenta_efectivo, pDetail);
		if (saldo.compareTo(Constant.BD_ZERO) > 0){
			// When the request equals or exceeds the balance, both the BigDecimal and its text
			// form are set to the balance, so the debit and the credit carry the same figure; e.g.
			// MONTO 150 with 100 available sends 100 to both.
			if(montobig.compareTo(saldo)>=0){
				montobig=saldo;
				monto=montobig.toString();	
			}		
		
			//DEBITO DE LA CUENTA DE DEBITO
			FinancialRequest freq = pDetail.toFinancialRequest();
			// The request built from the detail is emptied so that the debit item added below is
			// its only item.
			freq.cleanItems();
			ItemRequest item = new ItemRequest(1, 2, cuenta_efectivo, Constant.BD_SUBACCOUNT,
					montobig,FinancialParameters.getInstance().getStringValue("localCurrency"));
	        item.setOrigincurrency(FinancialParameters.getInstance().getStringValue("localCurrency"));
	        freq.addItem(item);
	        new FinancialTransaction(freq);
			
	        //ABONO DE LA CUENTA DE CREDITO
			CallableStatement cstmt = null;
			try {
	
				cstmt = Helper.getConnection().prepareCall(
								"begin TC_UTILCAJA.PROCESAPAGO(?,?,?,?,?,?,?,?); end;");
	
				cstmt.setString(1, "1");// entidad
				cstmt.setString(2, cuenta_credito);// cuenta
				cstmt.setNull(3,0);
				cstmt.setDate(4, fecha);// fecha
				cstmt.setString(5, "840");// moneda
				cstmt.setString(6, monto);// pago
				cstmt.setString(7, "1");// secuencia
				cstmt.setString(8, "R");// tipo
	
				cstmt.execute();
			} catch (Exception e) {
				throw new TorravioException("DVI175", "ERROR EN EL PROCEDIMIENTO: {0}.", e, new Object[0]);
			} finally {
				if (cstmt != null) {
					cstmt.close();
				}
			}
		}else{
			throw new TorravioException("LOT006", "LA CUENTA NO EXISTE O NO DISPONE DE FONDOS",new Object[0]);
		}
		return pDetail;
	}

	/**
	 * Returns zero when no account exists for the account number, company and default expiry
	 * timestamp, or when its available balance is null; otherwise returns the available balance of
	 * AccountBalances built at the default expiry date.
	 */
	private BigDecimal getAvailableBalance(final String pAccount, Detail pDetail) throws Exception {
        final Integer cia = pDetail.getCompany();
        TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Taccount taccount = Helper.getSession().get(Taccount.class,
                aKey);
        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        // A new BalanceData is installed for TransactionBalance before AccountBalances is
        // constructed.
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());

        if (accountBalances == null) {
            return Constant.BD_ZERO;
        }
        return accountBalances.getAvailable() == null ? Constant.BD_ZERO
                : accountBalances.getAvailable();
    }

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
