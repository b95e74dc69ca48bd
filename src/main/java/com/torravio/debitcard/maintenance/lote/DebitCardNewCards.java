/*
 * Registers a new debit card from the fields Tar_New (card number), Tar_Cup (quota) and Tar_Vto
 * (expiry). It writes three rows, all keyed by that card number and the detail's company: a card
 * id row, an ATM quota row and a plastic card row. executeNormal calls the three savers in
 * sequence, and each builds its own key and entity and passes it to Helper.saveOrUpdate. The
 * reverse path does nothing and returns the detail unchanged.
 */
package com.torravio.debitcard.maintenance.lote;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tcardid;
import com.torravio.hb.persistence.acco.view.TcardidKey;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.TplasticcardKey;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.hb.persistence.card.TquotadebitcardKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebitCardNewCards extends MaintenanceCommand {

	public Detail executeNormal(Detail pDetail) throws Exception {
		// The number is trimmed once here, so all three rows and the embossed number use the same
		// trimmed value.
		String numeroTarjeta = pDetail.findFieldByNameCreate("Tar_New").getStringValue().trim();
		BigDecimal cupo = pDetail.findFieldByNameCreate("Tar_Cup").getBigDecimalValue();
		String fexpiracion = pDetail.findFieldByNameCreate("Tar_Vto").getStringValue();

		// Every saver takes the same card number and company, so the three rows share that part of
		// their key.
		saveCardid(pDetail, numeroTarjeta);
		saveQuotaDebitCard(pDetail, numeroTarjeta, cupo);
		savePlasticCard(pDetail, numeroTarjeta, fexpiracion);
		return pDetail;
	}

	/**
	 * Builds the card id row keyed by card number and company; the number is also stored as the
	 * embossed number.
	 */
	private void saveCardid(Detail pDetail, String numeroTarjeta) throws Exception {
		TcardidKey cardidKey = new TcardidKey();
		cardidKey.setNumerotarjeta(numeroTarjeta);
		cardidKey.setCpersona_compania(pDetail.getCompany());

		Tcardid cardid = new Tcardid();
		cardid.setPk(cardidKey);
		cardid.setCsubsistema(SubsystemTypes.VIEW.getCode());
		cardid.setNumeroenbanda(numeroTarjeta);
		cardid.setCservicio(4);

		Helper.saveOrUpdate(cardid);
	}

	/**
	 * Creates the ATM channel quota row, open-ended through the default expiry timestamp in the
	 * key and starting at the current database timestamp.
	 */
	private void saveQuotaDebitCard(Detail pDetail, String numeroTarjeta, BigDecimal cupo) throws Exception {
		TquotadebitcardKey quotadebitcardKey = new TquotadebitcardKey();
		quotadebitcardKey.setCcanal("ATM");
		quotadebitcardKey.setCpersona_compania(pDetail.getCompany());
		quotadebitcardKey.setNumerotarjeta(numeroTarjeta);
		// The default expiry timestamp is also the fhasta that ValidateMaxQuotaPurchase queries,
		// so an open quota row is one carrying this value.
		quotadebitcardKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Tquotadebitcard quotadebitcard = new Tquotadebitcard();
		quotadebitcard.setPk(quotadebitcardKey);
		quotadebitcard.setFdesde(ApplicationDates.getDBTimestamp());
		quotadebitcard.setCmoneda("COP");
		quotadebitcard.setCuporetiro(cupo);
		// Withdrawal and purchase quotas both get the one Tar_Cup value; for example, a Tar_Cup of
		// 500 yields 500 for each.
		quotadebitcard.setCupocompras(cupo);

		Helper.saveOrUpdate(quotadebitcard);
	}

	/**
	 * Creates the plastic record in ENTERED status, issued today, with fixed literal values for
	 * the printed name, greeting, model, PIN offset and algorithm.
	 */
	private void savePlasticCard(Detail pDetail, String numeroTarjeta, String fexpiracion) throws Exception {
		TplasticcardKey plasticcardKey = new TplasticcardKey();
		plasticcardKey.setCpersona_compania(pDetail.getCompany());
		plasticcardKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		plasticcardKey.setNumerotarjeta(numeroTarjeta);
		// Keyed like the quota row (company, card, default expiry) plus the plastic sequence
		// constant.
		plasticcardKey.setSplastico(Constant.BD_ONE_INTEGER);

		Tplasticcard plasticcard = new Tplasticcard();
		plasticcard.setPk(plasticcardKey);
		plasticcard.setFdesde(ApplicationDates.getDBTimestamp());
		plasticcard.setNumeroenbanda(numeroTarjeta);
		plasticcard.setNombreenplastico("BLANCO");
		plasticcard.setTextosaludo("BLANCO");
		plasticcard.setPinoffset(Constant.BD_ZERO_INTEGER);
		plasticcard.setCodigoseguridad(Constant.BD_ZERO_INTEGER.toString());
		plasticcard.setCmodeloplastico("1");
		plasticcard.setCestatusplastico(PlasticCardStatus.ENTERED.getStatus());
		plasticcard.setNumeroalgoritmo(Constant.BD_ZERO_INTEGER);
		plasticcard.setFemision(ApplicationDates.getDBDate());
		// fexpiracion comes as yyyyMM; expiry is the first day of that month
		String year = fexpiracion.substring(0, 4);
		// Characters 0 to 3 give the year and 4 to 5 the month, so Tar_Vto must hold at least six
		// characters, or substring throws StringIndexOutOfBoundsException.
		String month = fexpiracion.substring(4, 6);
		String dateString = year + "-" + month + "-01";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat is lenient by default, so a month of 13 rolls into January of the next
		// year instead of failing.
		Date d = sdf.parse(dateString);
		plasticcard.setFexpiracion(new java.sql.Date(d.getTime()));

		Helper.saveOrUpdate(plasticcard);

	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
