/*
 * Starts background creation of a batch of plastic cards. executeNormal reads NUMERO, which
 * becomes the card-number prefix, and CANTIDAD, takes branch, office and accounting date, stores
 * the request in detail and starts a GeneratePlasticCardLoteThread. The monitor flag and this
 * object's lock act as a mutex: each synchronized helper waits while the flag is set, sets it,
 * then clears it and notifies all waiters in a finally block. count holds threads started but not
 * yet finished, and errorCount holds the threads that reported a failure.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;

import java.sql.Date;

public class GeneratePlasticCardLote extends GeneratePlasticCard {
	/**
	 * Raised when a thread starts and lowered when it reports, so it equals the number of
	 * unfinished threads.
	 */
	private int count = 0;
	private boolean monitor = false;
	/**
	 * getFexTarjeta reads this field, so executeNormal must run before it is called.
	 */
	private Detail detail;
	private int errorCount = 0;

	// Se ejecuta regla Normal - Entrada
	@SuppressWarnings("deprecation")
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String secuencia = pDetail.findFieldByName("NUMERO").getStringValue();
		String cantidad = pDetail.findFieldByName("CANTIDAD").getStringValue();

		Integer pCsucursal = pDetail.getOriginbranch();
		Integer pCoficina = pDetail.getOriginoffice();
		Date date = pDetail.getAccountingdate();

		detail = pDetail;
		// Returns as soon as the thread starts, so the result does not show whether any card was
		// created.
		addGenericThread(pDetail, secuencia, cantidad, pCsucursal, pCoficina, date);

		return pDetail;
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
		utilHB.setInteger("v_compania", detail.getCompany());

		utilHB.setReadonly(true);
		return (Tsystemparametercompany) utilHB.getObject();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Después de haber ejecutado el hilo
	 */
	public synchronized void endGeneritThread() {
		// wait releases this object's lock while blocked; an interrupt is logged and the loop
		// keeps waiting.
		while ( monitor) {
			try {
				this.wait();
			} catch (Exception e) {
				TorravioLogger.getLogger().error(e);
			}
		}

		try {
			// The thread's count is lowered once, by finishApplicationProcesor at the end of createCard.
			monitor = true;
		} finally {
			monitor = false;
			this.notifyAll();
		}
	}

	/**
	 * Inicia un hilo para la generación de la tarjetas de debito
	 * 
	 * @param pDetail
	 * @throws Exception
	 */
	private synchronized void addGenericThread(Detail pDetail, String secuencia, String cantidad, Integer pCsucursal,
			Integer pCoficina, Date date) throws Exception {
		while (monitor)
			this.wait();

		try {
			monitor = true;
			// Inicia Proceso de Tarjetas de Débito
			TorravioLogger.getLogger().info("Inicia el proceso del mensaje " + detail.getMessageid());
			GeneratePlasticCardLoteThread thread = new GeneratePlasticCardLoteThread(pDetail, this, secuencia, cantidad,
					pCsucursal, pCoficina, date);
			thread.start();
			// Incremented only after start succeeds; if construction or start throws, count stays
			// unchanged and the exception reaches executeNormal.
			count++;
		} finally {
			monitor = false;
			this.notifyAll();
		}
	}

	/**
	 * @param pError
	 * @param messageId
	 * @throws Exception
	 */
	public synchronized void finishApplicationProcesor(boolean pError, String messageId) throws Exception {
		while (monitor)
			this.wait();

		monitor = true;
		try {
			count--;

			// errorCount is only ever incremented, so it totals all failures reported to this
			// instance.
			if (pError)
				errorCount++;
			TorravioLogger.getLogger().info("Numero de Hilos por finalizar Tarjetas " + messageId + " : "+ "Numero de Errores: "+ errorCount+" Pendientes "+ count);
		} finally {
			monitor = false;
			this.notifyAll();
		}
	}
}
