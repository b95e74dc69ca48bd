/*
 * Resolves the principal account linked to a card, checks that the card may perform the requested
 * transaction type, and writes that account and its currency into the first FINANCIERO record of
 * the Detail. executeNormal reads CARDNUMBER, loads the account-card view row through
 * getAccountCard, runs checkPermission with TRANSACTIONTYPE, then calls setFinantialInfo, which
 * fetches the currency through getCurrency. Both queries filter on company and on the default
 * expiry timestamp, so only current rows are read. Reversal returns the Detail unchanged.
 */
package com.torravio.debitcard.atm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class AssignAccountToCard extends MaintenanceCommand
{

	/**
	 * Only the row flagged principal='1' is selected, so a card with several linked accounts
	 * yields its principal one.
	 */
	public final static String HQL_ACCOUNT = "from Tviewaccountcard o where o.pk.cpersona_compania = :company and o.pk.numerotarjeta = :cardNumber and o.pk.fhasta = :expDate and o.principal='1'";
	public final static String HQL_ACCOUNTCURRENCY = "select o.cmoneda from Taccount o where o.pk.ccuenta = :account and o.pk.cpersona_compania = :company and o.pk.fhasta = :expDate";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		// se obtiene el numero de tarjeta
		Object card = detail.findFieldByNameCreate("CARDNUMBER").getValue();

		if (card == null) {
			throw new TorravioException("NOCARDNUMBER", "SIN NUMERO DE TARJETA EN EL DETAIL", new Object[] {});
		}
		String cardNumber = (String) card;

		// SE OBTIENE LA CUENTA PRINCIPAL ASOCIADA A LA TARJETA
		Tviewaccountcard accountCard = getAccountCard(detail.getCompany(), cardNumber);

		if (accountCard == null) {
			throw new TorravioException("NOACCOUNT", "SIN CUENTA ASOCIADA A LA TARJETA", new Object[] {});
		}
		// The permission check runs before the financial record is touched, so a denied
		// transaction leaves FINANCIERO unchanged.
		checkPermission((String) detail.findFieldByNameCreate("TRANSACTIONTYPE").getValue(), accountCard);
		setFinantialInfo(accountCard.getPk().getCcuenta(), detail);
		// se agrega la cuenta y su moneda al registro financiero

		return detail;

	}

	/**
	 * METODO QUE AGREGA LA CUENTA DE LA TARJETA A LOS REGISTROS FINANCIEROS
	 * 
	 * @param account
	 * @param detail
	 * @throws Exception
	 */
	private void setFinantialInfo(String account, Detail detail) throws Exception {
		Table t = detail.findTableByName("FINANCIERO");

		// Only the first record the iterator returns receives the account fields; any other
		// FINANCIERO records are left as they are.
		Record r = t.getRecords().iterator().next();

		Field f = new Field("CUENTA", account);

		r.addField(f);

		// The currency is read from Taccount for the same company and account, so it matches the
		// account just added.
		f = new Field("MONEDACUENTA", getCurrency(detail.getCompany(), account));

		r.addField(f);

	}

	/**
	 * METODO QUE DEVUELVE LA CUENTA ASOCIADA A UNA TARJETA
	 * 
	 * @param compania
	 * @param cardNumber
	 * @return
	 * @throws Exception
	 */
	private Tviewaccountcard getAccountCard(Integer compania, String cardNumber) throws Exception {

		UtilHB utilHB = new UtilHB(HQL_ACCOUNT);
		utilHB.setInteger("company", compania);
		utilHB.setString("cardNumber", cardNumber);
		utilHB.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
		return (Tviewaccountcard) utilHB.getObject();
	}

	/**
	 * METODO QUE DEVUELVE LA MONEDA DE UNA CUENTA
	 * 
	 * @param compania
	 * @param account
	 * @return
	 * @throws Exception
	 */
	private String getCurrency(Integer compania, String account) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_ACCOUNTCURRENCY);
		utilHB.setInteger("company", compania);
		utilHB.setString("account", account);
		utilHB.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
		return (String) utilHB.getObject();

	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	}

	/**
	 * Maps each transaction code to one permission flag of the account-card row. A flag equal to
	 * "0" denies the operation and any other value allows it. Codes other than RET, CON, TRAN,
	 * PAG, CRE and COM pass with no check.
	 */
	private void checkPermission(String transactionType, Tviewaccountcard accountCard) throws Exception {

		if (transactionType.compareTo("RET") == 0) {
			if (accountCard.getRetiros().compareTo("0") == 0) {
				throw new TorravioException("NOWITHDRAW", "TARJETA SIN PERMISO PARA RETIROS", new Object[] {});
			}

		} else if (transactionType.compareTo("CON") == 0) {
			if (accountCard.getConsultas().compareTo("0") == 0) {
				throw new TorravioException("NOCONSULTATION", "TARJETA SIN PERMISO PARA CONSULTAS", new Object[] {});
			}
		} else if (transactionType.compareTo("TRAN") == 0) {
			if (accountCard.getTransferencias().compareTo("0") == 0) {
				throw new TorravioException("NOTRANSFERS", "TARJETA SIN PERMISO PARA TRANSFERENCIAS", new Object[] {});
			}
		} else if (transactionType.compareTo("PAG") == 0) {
			if (accountCard.getPagos().compareTo("0") == 0) {
				throw new TorravioException("NOPAYMENTS", "TARJETA SIN PERMISO PARA PAGOS", new Object[] {});
			}
		} else if (transactionType.compareTo("CRE") == 0) {
			if (accountCard.getCredito().compareTo("0") == 0) {
				throw new TorravioException("NOCREDITS", "TARJETA SIN PERMISO PARA CREDITOS", new Object[] {});
			}
		} else if (transactionType.compareTo("COM") == 0) {
			if (accountCard.getCompras().compareTo("0") == 0) {
				throw new TorravioException("NOPURCHASE", "TARJETA SIN PERMISO PARA COMPRAS", new Object[] {});
			}
		}

	}
}
