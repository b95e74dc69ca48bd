/*
 * A worker thread that creates CANTIDAD debit cards for one batch request. run calls createCard,
 * which opens a Hibernate session through Helper. For each card it gets a number from
 * GenerateDebitCardNumber with the batch prefix, builds a Tcardid, a Tplasticcard and a Tcard, and
 * saves all three in one transaction. createCard reports to the parent's finishApplicationProcesor
 * in a finally block; run then calls the parent's endGeneritThread and closes the session. The
 * plastic card's expiry is the batch date plus the PLASTICLIFETIME parameter in days.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.acco.view.TcardKey;
import com.torravio.hb.persistence.acco.view.Tcardid;
import com.torravio.hb.persistence.acco.view.TcardidKey;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.TplasticcardKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class GeneratePlasticCardLoteThread extends Thread {
	/**
	 * Its methods synchronize on that instance, so every thread started by one command updates the
	 * same count and errorCount.
	 */
	private GeneratePlasticCardLote parent;
	public String secuencia;
	public String cantidad;
	public Integer pCsucursal;
	public Integer pCoficina;
	/**
	 * The batch accounting date, used for creation date, issue date and as the base for expiry.
	 */
	public Date date;
	private Detail detail;
	public String cestatusplastico;
	/**
	 * @param detail
	 * @param pParent
	 * @param secuencia 
	 * @param cantidad 
	 * @param pCsucursal 
	 * @param pCoficina 
	 * @param date 
	 */
	public GeneratePlasticCardLoteThread(Detail detail, GeneratePlasticCardLote pParent, String secuencia, String cantidad, Integer pCsucursal, Integer pCoficina, Date date ) {
		parent = pParent;
		this.secuencia = secuencia;
		this.cantidad = cantidad;
		this.pCsucursal = pCsucursal;
		this.pCoficina = pCoficina;
		this.date = date;
		this.detail = detail;
	}
	
	@Override
	public void run() {
		try {
			createCard(secuencia, cantidad, pCsucursal, pCoficina, date);
		} catch (Exception e) {
			// Returning from the catch still runs the finally block, so the parent is notified and
			// the session closed whether or not createCard throws.
			return;
		} finally {
			parent.endGeneritThread();
			Helper.closeSession();
		}	
	}

	// Clave para Tsystemparametercompany: vida util del plastico
	public static String hqlTFEXPIRACIONTARJETA = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t WHERE t.pk.cparametrosistema='PLASTICLIFETIME' AND t.pk.cpersona_compania=:v_compania AND t.pk.fhasta=:v_timestamp ";

	/**
	 * @return
	 * @throws Exception
	 */
	public Tsystemparametercompany getFexTarjeta() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlTFEXPIRACIONTARJETA);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		// Uses this thread's request, so the lifetime is read for the batch's company.
		utilHB.setInteger("v_compania", detail.getCompany());

		utilHB.setReadonly(true);
		return (Tsystemparametercompany) utilHB.getObject();
	}
	/**
	 * @param secuencia
	 * @param cantidad
	 * @param pCsucursal
	 * @param pCoficina
	 * @param date 
	 * @throws Exception
	 */	
	public void createCard(String secuencia, String cantidad, Integer pCsucursal, Integer pCoficina, Date date) throws Exception {
		boolean error = false;
		try {
			// A non-numeric cantidad fails here, before any card is created, and counts as an error.
			Integer veces = Integer.valueOf(cantidad);
			Integer transacosto = Constant.BD_ZERO_INTEGER;
			Integer transafrec = Constant.BD_ZERO_INTEGER;
			GenerateDebitCardNumber gdcn = null;
			String numtarjeta = null;
			Integer cia = detail.getCompany();
			Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();

			Integer pCservicio = Integer.valueOf("4");
			String pCsubsistema = SubsystemTypes.VIEW.getCode();
			// A fresh session from HbSession is attached before any database work; run closes it
			// when the thread ends.
			Helper.setSession(HbSession.getInstance().getSession());
			String pCusuario = detail.getUser();

			// Each card commits in its own transaction, so a failure on one card does not undo
			// earlier ones and is rolled back; error only records that some card failed.
			for (Integer i = 0; i < veces; i++) {
				try {
					gdcn = new GenerateDebitCardNumber();
					// Every card is a principal ("P") card, and secuencia serves as the prefix;
					// each call reads and increments the shared sequence parameter.
					numtarjeta = gdcn.getCardNumberNew("P", secuencia);
					Tcardid tcardid = new Tcardid();
					TcardidKey tcardidKey = new TcardidKey();
					tcardidKey.setCpersona_compania(cia);
					tcardidKey.setNumerotarjeta(numtarjeta);
					tcardid.setCservicio(pCservicio);
					tcardid.setCsubsistema(pCsubsistema);
					tcardid.setNumeroenbanda(numtarjeta);
					tcardid.setPk(tcardidKey);
					// The transaction begins after the number is generated, so the sequence save
					// in getCardNumberNew falls outside this begin and commit.
					Helper.beginTransaction();

					Tcard tcard = getTcard(numtarjeta, fhasta, cia, transacosto, transafrec);
					// Runs the PLASTICLIFETIME query and parses the detail fields for every card.
					// A missing parameter or a non-numeric field fails only that card, which is
					// then rolled back.
					Tplasticcard tpc = getTplasticcard(numtarjeta, fhasta, cia, pCusuario);
					// SAVE
					Helper.saveOrUpdate(tcardid);
					Helper.saveOrUpdate(tpc);
					Helper.saveOrUpdate(tcard);
					Helper.commitTransaction();
					TorravioLogger.getLogger().info("*******");
				} catch (Exception err) {
					TorravioLogger.getLogger().error(err);
					Helper.rollbackTransaction();
					error = true;
				}
			}
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
			error = true;
		} finally { 
			try { 
				// Runs once per createCard, even when veces is zero or negative and no card is
				// made, so the parent's count drops for every started thread.
				parent.finishApplicationProcesor(error, detail.getMessageid());

				TorravioLogger.getLogger().info("***** Fin de Proceso de Tarjeta de Debito *****");
			} catch (Exception e) {
				TorravioLogger.getLogger().error(e);
			}
		}
	}
	/**
	 * @param numtarjeta
	 * @param fhasta
	 * @param cia
	 * @param transacosto 
	 * @param transafrec 
	 * @return
	 */

	private Tcard getTcard(String numtarjeta, Timestamp fhasta, Integer cia, Integer transacosto, Integer transafrec) {
		Tcard tcard = new Tcard();
		TcardKey tcardkey = new TcardKey();
		tcardkey.setCpersona_compania(cia);
		tcardkey.setNumerotarjeta(numtarjeta);
		// The default expiry timestamp marks this row as current, matching the queries that filter
		// on it.
		tcardkey.setFhasta(fhasta);
		tcard.setPk(tcardkey);
		tcard.setPrincipaladicional("P");
		// The card is its own principal card.
		tcard.setNumerotarjetaprincipal(numtarjeta);
		tcard.setTransaccionessincosto(transacosto);
		tcard.setCobracargos("1");
		tcard.setTipocupo("C");
		tcard.setCauspicio("1");
		// The creation date is the thread's batch date, not the current time.
		tcard.setFcreacion(date);
		tcard.setCfrecuencia_renovacion(transafrec);
		tcard.setForzarcambiotarjeta("0");
		return tcard;
	}
	/**
	 * @param numtarjeta
	 * @param fhasta
	 * @param cia
	 * @return
	 */
	private TplasticcardKey getTplasticcardKey(String numtarjeta, Timestamp fhasta, Integer cia) {
		TplasticcardKey pPk = new TplasticcardKey();
		Integer splastico = Constant.BD_ZERO_INTEGER;
		pPk.setCpersona_compania(cia);
		pPk.setNumerotarjeta(numtarjeta);
		// The plastic sequence is zero for every card created here.
		pPk.setSplastico(splastico);
		pPk.setFhasta(fhasta);
		return pPk;
	}
	/**
	 * @param numtarjeta
	 * @param fhasta
	 * @param cia
	 * @param usuario 
	 * @return
	 * @throws Exception
	 */
	private Tplasticcard getTplasticcard(String numtarjeta, Timestamp fhasta, Integer cia, String usuario)
			throws Exception {

		Tplasticcard tpc;
		Tsystemparametercompany systemparametercompany = getFexTarjeta();
		String valFecha = systemparametercompany.getValortexto();
		// Variable que calcula fecha de Expiración
		Calendar calCalendario = Calendar.getInstance();
		calCalendario.setTimeInMillis(date.getTime());
		// Adds the parameter's whole days to the batch date, so a value of 1825 gives an expiry
		// 1825 days later, with month and year rollover handled by Calendar. A non-integer
		// valortexto throws NumberFormatException.
		calCalendario.add(Calendar.DATE, Integer.parseInt(valFecha));
		Date pFexpiracion = new Date(calCalendario.getTimeInMillis());

		Integer pNumeroalgoritmo = Integer.valueOf(detail.findFieldByName("NUMEROALGORITMO").getStringValue());
		String pCestatusplastico = detail.findFieldByName("CESTATUSPLASTICO").getStringValue();
		Integer pPinoffset = Integer.valueOf(detail.findFieldByName("PINOFFSET").getStringValue());
		String pCmodeloplastico = detail.findFieldByName("CMODELOPLASTICO").getStringValue();

		tpc = new Tplasticcard();
		// The name, greeting and security code are single spaces, not empty values.
		tpc.setNombreenplastico(" ");
		tpc.setTextosaludo(" ");
		tpc.setCodigoseguridad(" ");
		tpc.setFexpiracion(pFexpiracion);
		tpc.setCmodeloplastico(pCmodeloplastico);
		tpc.setCusuario(usuario);
		tpc.setNumeroenbanda(numtarjeta);
		tpc.setNumeroalgoritmo(pNumeroalgoritmo);
		// The status comes from the request; GeneratePlasticCard later picks up only cards whose
		// status is APPROVED.
		tpc.setCestatusplastico(pCestatusplastico);
		tpc.setPinoffset(pPinoffset);
		tpc.setCsucursal(pCsucursal);
		tpc.setCoficina(pCoficina);
		tpc.setFemision(date);
		TplasticcardKey pPk = getTplasticcardKey(numtarjeta, fhasta, cia);
		tpc.setPk(pPk);
		return tpc;
	}
}
