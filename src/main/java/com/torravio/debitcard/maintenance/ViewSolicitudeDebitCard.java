package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.acco.view.TcardKey;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.TpersoncardidKey;
import com.torravio.hb.persistence.acco.view.Tservicecontrolaccount;
import com.torravio.hb.persistence.acco.view.TservicecontrolaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.acco.view.TviewaccountcardKey;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.TplasticcardKey;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.soli.Tobservationsolicitude;
import com.torravio.hb.persistence.soli.TobservationsolicitudeKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.common.SolicitudeStatusTypes;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.Calendar;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Un mantenimiento que crea una observacion cuando se solicita una tarjeta
 * de debito, esto es necesario para obtener ese dato al momento de realizar la
 * autorizacion de la solicitud, donde se crea la tarjeta.
 * 
 */
public class ViewSolicitudeDebitCard extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	private static final String HQL_SOBSERVACION = "Select MAX(o.pk.sobservacion) from Tobservationsolicitude o "
			+ "where o.pk.csolicitud = :csolicitud and o.pk.fhasta = :fhasta and o.pk.cpersona_compania = :cpersona_compania "
			+ "and o.pk.secuencia = :secuencia";

	/**
	 * Returns the person tied to the request with relation PRI, matching open-ended rows on both
	 * tables.
	 */
	private static final String HQL_TPERSON = "select tp from com.torravio.hb.persistence.person.Tperson tp, "
			+ "com.torravio.hb.persistence.soli.Tpersonsolicitude ts where ts.pk.csolicitud=:vcsolicitud "
			+ "and tp.pk.cpersona=ts.pk.cpersona and ts.crelacionproducto='PRI' and tp.pk.fhasta=:vfhasta and ts.pk.fhasta=:vfhasta ";

	private static final String HQL_INFORMATIONNATURAL = "from "
			+ "com.torravio.hb.persistence.person.natural.Tbasicinformationnatural tb where tb.pk.cpersona=:vcperson and tb.pk.fhasta=:vfhasta ";

	private static final String DEBITCARD = "DEBITCARD";

	/**
	 * En la solicitud graba o elimina el registro de la tabla
	 * tobservationsolicitude; en la autorizacion de la solicitud crea la
	 * tarjeta de debito.
	 */
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		boolean blnisSolicitude = isSolicitude(pDetail);
		if (blnisSolicitude) {
			processSolicitude(pDetail);
		} else {
			// Se analiza los casos en que es usuario elige la opcion de tarjeta
			// Llama este metodo re realiza toda la creacion de Tarjeta
			Integer isDebitCard = (Integer) BeanManager.convertObject(pDetail.findFieldByNameCreate(DEBITCARD)
					.getValue(), Integer.class);
			// In the authorization path the flag is taken from the detail as sent; anything but 1,
			// including null, skips card creation.
			if (isDebitCard != null && isDebitCard.intValue() == 1) {
				processAuthorization(pDetail);
			}
		}
		// se retorna el detail
		return pDetail;
	}

	/**
	 * Este metodo retorna verdadero cuando el detail es del subsistema 04 y
	 * de la transaccion 2000
	 * 
	 * @param detail
	 * @return
	 */
	private boolean isSolicitude(Detail detail) {
		String subsistema = detail.getSubsystem();
		String transaccion = detail.getTransaction();
		// Subsystem 04 with transaction 2000 is the request step. Every other transaction is
		// treated as authorization and acts only when DEBITCARD is 1.
		return subsistema.compareTo(SubsystemTypes.VIEW.getCode()) == 0
				&& transaccion.compareTo("2000") == 0;

	}

	/**
	 * Este metodo procesa la informacion del Detail
	 * Basado en el mismo se inserta en la tabla de Observaciones o se las elimina de esta misma 
	 * @param pDetail
	 * @throws Exception
	 */
	private void processSolicitude(Detail pDetail) throws Exception {
		//Se obtiene el Valor elegido en el Radio de seleccion de Si o No Generación de Tarjeta 
		Integer isDebitCard = pDetail.findFieldByNameCreate(DEBITCARD).getIntegerValue();
		//Se Obtiene el Numero campo de Generacion de numero de solicitud del detail enviado - 1 si 0 no
		Integer generaSolicitud = pDetail.findFieldByNameCreate("GENERANUMEROSOLICITUD").getIntegerValue();
		//Se obtiene el campo del detail de Numero de Solicitud
		Long csolicitud = pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue();
		//Se obtiene el valor maximo de secuencia 
		UtilHB utilHB = new UtilHB(HQL_SOBSERVACION);
		utilHB.setLong("csolicitud", csolicitud);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("cpersona_compania", pDetail.getCompany());
		utilHB.setInteger("secuencia", Constant.BD_ONE_INTEGER);
		Integer maxSecuencia = (Integer) utilHB.getObject();
		//Si la constante del debitcard es 1 y el campo del detail generanumerosolicitud es 1 se procede a insertar, si no eliminar
		if (isDebitCard != null && isDebitCard.intValue() == 1 && generaSolicitud.intValue() == 1) {
			TobservationsolicitudeKey observationsolicitudeKey = new TobservationsolicitudeKey();
			observationsolicitudeKey.setCsolicitud(csolicitud);
			observationsolicitudeKey.setCpersona_compania(pDetail.getCompany());
			observationsolicitudeKey.setSecuencia(Constant.BD_ONE_INTEGER);
			// New observations go one past the current maximum for secuencia 1; for example,
			// existing 1 to 3 gives sobservacion 4, and none gives 1.
			observationsolicitudeKey.setSobservacion((maxSecuencia == null ? 0 : maxSecuencia.intValue()) + 1);
			observationsolicitudeKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tobservationsolicitude observationsolicitude = new Tobservationsolicitude();
			observationsolicitude.setPk(observationsolicitudeKey);
			observationsolicitude.setFdesde(ApplicationDates.getDBTimestamp());
			observationsolicitude.setObservacionesoperativas(DEBITCARD);
			observationsolicitude.setCusuario(pDetail.getUser());
			/*
			 * se graba la observacion DEBITCARD en tobservationsolicitude para
			 * conocer este dato al momento de crear la tarjeta de debito
			 */
			Helper.saveOrUpdate(observationsolicitude);
		} else {
			// Only the observation holding the current highest sobservacion is checked. It is
			// deleted only when its text is DEBITCARD, so earlier observations and any other text
			// are left alone; with no observation nothing is deleted.
			TobservationsolicitudeKey tobservationsolicitudeKey = new TobservationsolicitudeKey(csolicitud,
					Constant.BD_ONE_INTEGER, pDetail.getCompany(), maxSecuencia, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tobservationsolicitude tobservationsolicitude = (Tobservationsolicitude) Helper.getBean(Tobservationsolicitude.class,
					tobservationsolicitudeKey);
			//Si la Observacion Operativa es DEBITCARD entonces se procede en eliminar
			if (tobservationsolicitude != null && tobservationsolicitude.getObservacionesoperativas().compareTo(DEBITCARD) == 0) {
				Helper.delete(tobservationsolicitude);
			}
		}
	}

	/**
	 * Metodo realiza el proconseso basado en la Autorizacion de una nueva Tarjeta Debito
	 * @param detail
	 * @throws Exception
	 */
	private void processAuthorization(Detail detail) throws Exception {
		//obtengo el table Tsolicitud del detail de consulta
		Table tsolicitude = detail.findTableByName("TSOLICITUD");
		//obtengo el campo de cuenta del detail de consulta
		String ccuenta = (String) detail.findFieldByNameCreate("CCUENTA").getValue();
		// Only the first TSOLICITUD record is examined, and a card is built only when its status
		// equals the approved status; otherwise nothing is written.
		Record rsolicitude = tsolicitude.findRecordByNumber(Constant.BD_ZERO_INTEGER);
		if (rsolicitude != null) {
			//se obtiene el campo de estatus de la solicitud si es autorizado se procede la creacion de la tarjeta
			String estatus = (String) rsolicitude.findFieldByNameCreate("CESTATUSSOLICITUD").getValue();
			if ((estatus.compareTo(SolicitudeStatusTypes.APPROVED.getStatus())) == 0) {
				Integer company = detail.getCompany();
				processDebitCard(detail, tsolicitude, ccuenta, company);
			}
		}
	}

	/**
	 * Metodo utilitario para procesar la Tarjeta de Debito
	 * @param detail
	 * @param tsolicitude
	 * @param ccuenta
	 * @param company
	 * @throws Exception
	 */
	private void processDebitCard(Detail detail, Table tsolicitude, String ccuenta, Integer company)
			throws Exception {
		//obtengo el numero de solicitud
		Long csolicitude = (Long) BeanManager.convertObject(tsolicitude.findCriterionByName("CSOLICITUD").getValue(),
				Long.class);
		// The request number comes from the table criterion when present and falls back to the
		// CSOLICITUD field of record 0.
		if (csolicitude == null) {
			Record rsolicitude = tsolicitude.findRecordByNumber(Constant.BD_ZERO_INTEGER);
			csolicitude = (Long) BeanManager
					.convertObject(rsolicitude.findFieldByName("CSOLICITUD").getValue(), Long.class);
		}
		Tperson tperson = obtainPerson(csolicitude);
		Tbasicinformationnatural tbasicinformation = obtainBasicInformation(tperson);
		// se obtiene un nuevo numero de tarjeta
		String numerotarjeta = DebitCardHelper.getInstance().obtainNextCardId();
		try {
			// The card header is written first, then the owner, the account link, the plastic
			// details and the service control; all use the same number and company.
			addCard(numerotarjeta, company);
			addPersonCardId(numerotarjeta, tperson, company);
			// metodo para añdir/grabar informacion en Tviewaccountcard
			addViewAccountCard(numerotarjeta, ccuenta, company);
			addPlasticCard(detail, numerotarjeta, company, tbasicinformation);
			addServiceControlAccount(numerotarjeta, ccuenta, company, detail.getAccountingDate());
		} catch (Exception e) {
			// -> actualizar datos de la tarjeta sin secuencia
			Tplasticcard tplastico = updateTtarjetaplasticos(numerotarjeta, company);
			// The reset plastic is written through a fresh session with its own transaction and
			// committed there, so this write does not depend on the unit of work that just failed.
			// The session is closed in finally even when the commit throws.
			Session s = HbSession.getInstance().openSession();
			Transaction trx = null;
			try {
				trx = s.beginTransaction();
				s.saveOrUpdate(tplastico);
				trx.commit();
			} finally {
				s.close();
			}
			/*
			 * se relanza la excepcion hacia arriba
			 */
			throw new Exception(e);
		}
	}

	private void addCard(String numerotarjeta, Integer company) throws Exception {
		TcardKey cardkey = new TcardKey(company, numerotarjeta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		/**
		 * P si es principal S cuando es suplemental
		 */
		Tcard tcard = new Tcard(cardkey, ApplicationDates.getDBTimestamp(), "P", Integer.valueOf(0), "1", Integer.valueOf(7));
		// se intencionalmente lo pongo con el mismo numero de tarjeta ya que es
		// la principal
		tcard.setNumerotarjetaprincipal(numerotarjeta);
		/**
		 * P si es Propio S cuando es de mi emisor M si es multiemisor
		 */
		tcard.setTipocupo("P");
		tcard.setFcreacion(ApplicationDates.getDBDate());
		Helper.saveOrUpdate(tcard);
	}

	/**
	 * Obtiene el registro de la tabla de tarjetas plasticas y prepara para el
	 * update completo y quita la secuencia de la tarjeta
	 * 
	 * @param tarjeta
	 * @param company
	 * @return
	 * @throws Exception
	 */
	private Tplasticcard updateTtarjetaplasticos(String tarjeta, Integer company) throws Exception {
		/**
		 * se obtiene la tarjeta con datos disponibles en base de datos
		 */
		Tplasticcard tplasticcard = DebitCardHelper.getInstance().getPlasticCard(company, tarjeta);
		/**
		 * Se prepara para la actualizacion
		 */
		tplasticcard.setNombreenplastico(GenericBBTypes.BLANCO.getCode());
		tplasticcard.setTextosaludo(GenericBBTypes.BLANCO.getCode());
		tplasticcard.setCsucursal(null);
		tplasticcard.setCoficina(null);
		tplasticcard.setCusuario(null);
		tplasticcard.setCsucursal_apertura(null);
		tplasticcard.setCoficina_apertura(null);
		// Returns the plastic to RECEIVED with blank names and no branch, office or user. The row
		// is only prepared here; the caller saves it in its own transaction.
		tplasticcard.setCestatusplastico(PlasticCardStatus.RECEIVED.getStatus());
		/**
		 * Se retorna el objeto para hacer el update afuera
		 */
		return tplasticcard;
	}

	/**
	 * Obtiene la fecha del proximo cobro. No se
	 * toma en cuenta la fecha de fin de mes para las frecuencias
	 * 
	 * @param fcontable
	 * @return
	 * @throws Exception
	 */
	private Date proximoCobro(Date fcontable) throws Exception {
		Dates pDate = new Dates(fcontable);
		/**
		 * 7 es el codigo de frecuencia
		 */
		Tfrecuencyid frecuencyid = FinancialHelper.getInstance().getTfrecuencyid(7);
		// The next charge is the accounting date plus the day count of frequency 7, with no
		// special handling of month ends; for example, a day count of 30 moves the date 30
		// calendar days ahead.
		pDate.addField(Calendar.DAY_OF_MONTH, frecuencyid.getNumerodias());
		return pDate.getDate();
	}

	/**
	 * Añadir en la tabla de control de servicios de cuentas clave TSERVICECONTROLCUENTAS
	 * 
	 * @param numerotarjeta
	 * @param cuenta
	 * @param company
	 * @param fcontable
	 * @throws Exception
	 */
	private void addServiceControlAccount(String numerotarjeta, String cuenta, Integer company, Date fcontable)
			throws Exception {
		TservicecontrolaccountKey tservicekey = new TservicecontrolaccountKey(cuenta, Constant.BD_ONE_INTEGER, numerotarjeta,
				company);
		Tservicecontrolaccount tservice = new Tservicecontrolaccount(tservicekey);
		// The last, sent and effective charge dates all start at the accounting date, and only the
		// next charge date is moved forward.
		tservice.setFultimocobro(fcontable);
		tservice.setFenvioalcobro(fcontable);
		tservice.setFefectivacobro(fcontable);
		tservice.setFproximocobro(proximoCobro(fcontable));
		Helper.saveOrUpdate(tservice);
	}

	/**
	 * Con el Persona obtiene la informacion basica natural
	 * 
	 * @param tperson
	 * @return
	 */
	private Tbasicinformationnatural obtainBasicInformation(Tperson tperson) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_INFORMATIONNATURAL);
		utilhb.setInteger("vcperson", tperson.getPk().getCpersona());
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tbasicinformationnatural) utilhb.getObject();
	}

	/**
	 * Creando el nombre del plastico
	 * 
	 * @param tbasicinformation
	 * @return
	 */
	private String obtainPlasticName(Tbasicinformationnatural tbasicinformation) {
		String primerNombre = evalText(tbasicinformation.getPrimernombre());
		String segundoNombre = evalText(tbasicinformation.getSegundonombre());
		String primerApellido = evalText(tbasicinformation.getApellidopaterno());
		String segundoApellido = evalText(tbasicinformation.getApellidomaterno());
		// Null parts were already turned into empty strings, so charAt(0) is reached only for a
		// non-empty value.
		segundoNombre = (segundoNombre.length() > 0) ? segundoNombre.charAt(0) + "" : "";
		segundoApellido = (segundoApellido.length() > 0) ? segundoApellido.charAt(0) + "" : "";

		// Example: Ana, Maria, Lopez, Diaz gives "Ana M. Lopez D.". The second name and second
		// surname shrink to an initial with a dot, while the first name and first surname are kept
		// whole.
		return MessageFormat.format("{0} {1}{2} {3} {4}{5}", primerNombre, segundoNombre,
				(segundoNombre != "" ? "." : ""), primerApellido, segundoApellido, (segundoApellido != "" ? "." : ""));
	}

	/**
	 * Evalua si el dato viene null y en caso de que viene devuelve una cadena
	 * de vacio
	 * 
	 * @param nombre
	 * @return
	 */
	private String evalText(String nombre) {
		return nombre != null ? nombre : "";
	}

	/**
	 * Tabla TPLASTICCARD completar los registros
	 * 
	 * @param detail
	 * @param numerotarjeta
	 * @param company
	 * @param tbasicinformation
	 * @throws Exception
	 */
	private void addPlasticCard(Detail detail, String numerotarjeta, Integer company,
			Tbasicinformationnatural tbasicinformation) throws Exception {

		TplasticcardKey tplastickey = new TplasticcardKey(company, numerotarjeta, Constant.BD_ONE_INTEGER,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The plastic row for this number with splastico 1 must already exist; this step fills it
		// in rather than creating it.
		Tplasticcard tplasticCard = (Tplasticcard) Helper.getBean(Tplasticcard.class, tplastickey);
		String nombreplastico = obtainPlasticName(tbasicinformation);

		// Status SOLICITED plus the origin branch, office and user tie the plastic to this
		// request; updateTtarjetaplasticos clears the name, branch, office and user values on
		// failure.
		tplasticCard.setCestatusplastico(PlasticCardStatus.SOLICITED.getStatus());
		tplasticCard.setCsucursal(detail.getOriginBranch());
		tplasticCard.setCsucursal_apertura(detail.getOriginBranch());
		tplasticCard.setCsucursal_retiro(detail.getOriginBranch());
		tplasticCard.setCoficina(detail.getOriginOffice());
		tplasticCard.setCoficina_apertura(detail.getOriginOffice());
		tplasticCard.setCoficina_retiro(detail.getOriginOffice());
		tplasticCard.setCusuario(detail.getUser());
		tplasticCard.setNombreenplastico(nombreplastico);
		tplasticCard.setTextosaludo(nombreplastico);
		/**
		 * Valor fijo del modelo de plastico
		 */
		tplasticCard.setCmodeloplastico("1");
		Helper.saveOrUpdate(tplasticCard);
	}

	/**
	 * Tabla TPERSONCARDID
	 * 
	 * @param numerotarjeta
	 * @param person
	 * @param company
	 * @throws Exception
	 */
	private void addPersonCardId(String numerotarjeta, Tperson person, Integer company) throws Exception {
		TpersoncardidKey tpercardkey = new TpersoncardidKey(person.getPk().getCpersona(), company, numerotarjeta);
		Tpersoncardid tpersoncarid = new Tpersoncardid(tpercardkey);
		Helper.saveOrUpdate(tpersoncarid);
	}

	/**
	 * Tabla TVIEWACCOUNCARD
	 * 
	 * @param numerotarjeta
	 * @param ccuenta
	 * @param company
	 * @throws Exception
	 */
	private void addViewAccountCard(String numerotarjeta, String ccuenta, Integer company) throws Exception {
		TviewaccountcardKey tviewkey = new TviewaccountcardKey(company, numerotarjeta, ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tviewaccountcard tviewaccount = new Tviewaccountcard(tviewkey, ApplicationDates.getDBTimestamp(), "1", "1", "1", "1", "1", "1",
				"1");
		Helper.saveOrUpdate(tviewaccount);
	}

	/**
	 * Obtiene una personal con el codigo de la solicitud
	 * 
	 * @param csolicitud
	 * @return
	 */
	private Tperson obtainPerson(Long csolicitud) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_TPERSON);
		utilhb.setLong("vcsolicitud", csolicitud);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Tperson) utilhb.getObject();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reverse does nothing; neither the observation nor any card rows are removed.
		return pDetail;
	}

}
