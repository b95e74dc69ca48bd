/*
 * Fills a new debit card request with its card number and derived dates. executeNormal reads the
 * renewal frequency and principal/additional flag from the first TTARJETAS record, obtains the
 * card number, then writes it into the first record of TTARJETAS, TTARJETASID, TTARJETAPERSONASID,
 * TTARJETAPLASTICOS and TCUENTACONTROLSERVICIO, into every record of TTARJETACUENTASVISTA and
 * TTARJETADEBITOCUPOS, and into the TARJETA field. The plastic expiry and the next service charge
 * date are both counted in days from the branch's accounting date. The three fields hold state for
 * one call and are set in that order, since number generation reads priAdi.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.gene.Tfrecuencyid;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class CreateDebitCard extends MaintenanceCommand
{
	/**
	 * Set by getDebitCardNumber and then copied into every table; it stays null until
	 * executeNormal has called that method.
	 */
	protected String debitCardNumber;
	
	protected String priAdi;

	private String frequency;
	
	/**
	 * @param pDetail
	 * @return
	 * @throws Exception
	 */

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		/*Table TTARJETAS*/
		Table tarjeta = pDetail.findTableByName("TTARJETAS");
		Iterator<Record> iterator = tarjeta.getRecords().iterator();
		
		Record record = null;
		if (iterator.hasNext())
		{
			record = iterator.next();
		}
		
		if (tarjeta != null)
		{
			frequency=(String)record.findFieldByName("CFRECUENCIA_RENOVACION").getValue();
			// Concatenation turns the flag into text, so a null value becomes "null" and is
			// handled as additional, not principal.
			priAdi = "" + record.findFieldByName("PRINCIPALADICIONAL").getValue();
			
			// Must follow the priAdi assignment because priAdi is passed to the number generator.
			getDebitCardNumber(pDetail);
			record.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
		    
			// Only a principal card points NUMEROTARJETAPRINCIPAL at itself; an additional card
			// keeps whatever value the request already holds there.
			if (priAdi.compareTo("P") == 0)
			{
				record.findFieldByName("NUMEROTARJETAPRINCIPAL").setValue(debitCardNumber);
			}
		}
			
		/*Table TTARJETASID*/
		Table tarjetaid = pDetail.findTableByName("TTARJETASID");
		Iterator<Record> iteratorId = tarjetaid.getRecords().iterator();
		
		Record recId = null;
		if (iteratorId.hasNext())
		{
			recId = iteratorId.next();
		}
		
		if (tarjetaid != null)
		{
			recId.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
			//igual al numero de tarjeta
			recId.findFieldByName("NUMEROENBANDA").setValue(debitCardNumber);
		}
		
		/*Table TTARJETAPERSONASID*/
		Table tarjetapersona = pDetail.findTableByName("TTARJETAPERSONASID");
		Iterator<Record> iteratorpersona = tarjetapersona.getRecords().iterator();
		
		Record recpersona = null;
		if (iteratorpersona.hasNext())
		{
			recpersona = iteratorpersona.next();
		}
		
		if (tarjetapersona != null)
		{
			recpersona.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
		}		
		
		/*Table TTARJETACUENTASVISTA*/
		Table tarjetavista = pDetail.findTableByName("TTARJETACUENTASVISTA");
		if (tarjetavista != null)
		{
			// Every linked account row gets the same number, not only the first, and the quota
			// rows below are handled the same way.
			for (Record rec : tarjetavista.getRecords())
			{
				rec.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
			}
		}
		
		// Plastic expiry is the accounting date plus PLASTICLIFETIME days; with a lifetime of 1825
		// it lands 1825 days after the accounting date.
		Date plasticExpirationDate=getExpirationDate(pDetail);
		
		/*Table TTARJETAPLASTICOS*/
		Table tarjetaplastico = pDetail.findTableByName("TTARJETAPLASTICOS");
		Iterator<Record> iteratorplastico = tarjetaplastico.getRecords().iterator();
		
		Record recplastico = null;
		if (iteratorplastico.hasNext())
		{
			recplastico = iteratorplastico.next();
		}
		
		if (tarjetaplastico != null)
		{
			recplastico.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
			//igual al numero de tarjeta
			recplastico.findFieldByName("NUMEROENBANDA").setValue(debitCardNumber);
			recplastico.findFieldByName("FEXPIRACION").setValue(plasticExpirationDate);
		}
		
		/*Table TTARJETADEBITOCUPOS*/
		Table tcupos = pDetail.findTableByName("TTARJETADEBITOCUPOS");
	
		if (tcupos != null)
		{
			for (Record rec : tcupos.getRecords())
			{
				rec.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
			}
		}
		
		// Uses the frequency read from TTARJETAS, so executeNormal must set it before this call.
		Date serviceRenovationDate=getRenovationDate(pDetail, frequency);
		
		/*Table TCUENTACONTROLSERVICIO*/
		Table tcontrolservicio = pDetail.findTableByName("TCUENTACONTROLSERVICIO");
		Iterator<Record> iteratorservicio = tcontrolservicio.getRecords().iterator();
		
		Record recservicio = null;
		if (iteratorservicio.hasNext())
		{
			recservicio = iteratorservicio.next();
		}

		if (tcontrolservicio != null)
		{
			recservicio.findFieldByName("NUMEROTARJETA").setValue(debitCardNumber);
			recservicio.findFieldByName("FPROXIMOCOBRO").setValue(serviceRenovationDate);
		}
		
		/**Se debe settear el numero de tarjeta al campo TARJETA del formulario*/
		pDetail.findFieldByName("TARJETA").setValue(debitCardNumber);
		
		return pDetail;
				
	}

	/**
	 * @param pDetail
	 * @return
	 * @throws Exception
	 */
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		/*No es necesario revertir*/
		return null;
	}
	
	/**
	 * Asigna a través de la clase GenerateDebitCardNumber el numero de tarjeta
	 * @param pRequest
	 * @throws Exception
	 */	
	private void getDebitCardNumber(Detail pRequest) throws Exception
	{
		// GENERATARJETA equal to 1 asks for a generated number; any other value takes the number
		// already entered in TARJETA, which is later written back to TARJETA unchanged.
		Integer generateCardNumber = (Integer) BeanManager.convertObject(pRequest.findFieldByName("GENERATARJETA").getValue(), Integer.class);
		
		if (generateCardNumber.compareTo(new Integer(1)) == 0)
		{
			GenerateDebitCardNumber generate = new GenerateDebitCardNumber();
			debitCardNumber = generate.getCardNumber(priAdi);
		}
		else
		{
			debitCardNumber = (String)pRequest.findFieldByName("TARJETA").getValue();		
		}
		
	}
	
	/**
	 * @param pDetail
	 * @param pFrequency
	 * @return fecha de renovacion del servicio
	 * @throws Exception
	 */
	private Date getRenovationDate(Detail pDetail, String pFrequency) throws Exception
	{
		// Starts from the accounting date of the company and origin branch and adds the
		// frequency's number of days, so a frequency of 30 days gives the accounting date plus 30;
		// a frequency code that is not numeric makes Integer.valueOf throw.
		Dates pDate = new Dates(FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), pDetail.getOriginbranch()).getFcontable());
		Tfrecuencyid frecuencyid = FinancialHelper.getInstance().getTfrecuencyid(Integer.valueOf(pFrequency));
		pDate.addField(Calendar.DATE, frecuencyid.getNumerodias());
		return pDate.getDate();
	}
	
	/**
	 * @param pDetail
	 * @return fecha maxima de vida plastico tarjeta
	 * @throws Exception
	 */
	private Date getExpirationDate(Detail pDetail)  throws Exception
	{
		String sParameter = getSystemParameterCompany(pDetail.getCompany(), "PLASTICLIFETIME");
		if (sParameter == null)
		{
			// A missing parameter stops the whole creation with error 666999 naming
			// PLASTICLIFETIME.
			throw new TorravioException("666999","PARAMETRO OBLIGATORIO NO DEFINIDO: {0}", new Object[]{"PLASTICLIFETIME"});
		}
		// A numeric parameter arrives as plain digits, so 1825.00 parses as 1825; a fractional
		// value such as 1825.5 makes this parse throw.
		Integer plasticlifetime= Integer.valueOf(sParameter);
		
		Dates fecha= new Dates(FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), pDetail.getOriginbranch()).getFcontable());
		fecha.addField(Calendar.DATE, plasticlifetime);
		
		return fecha.getDate();
	}
	
	/**
	 * @param pCompany
	 * @param pParameter
	 * @return
	 * @throws Exception
	 */
	private String getSystemParameterCompany(Integer pCompany, String pParameter) throws Exception
	{
		// Native SQL; only the current rows, whose fhasta is the default expiry, are read.
		String SQL_SYSTEMPARAMETERCOMPANY = "select i.tipodato, t.valortexto, t.valornumerico, t.valorfecha" +
				" FROM TPARAMETROSSISTEMAID i, TCOMPANIAPARAMETROSSISTEMA t " +
				"WHERE i.cparametrosistema = t.cparametrosistema and t.cparametrosistema = :parameter " +
				"and t.cpersona_compania = :company and t.fhasta = :todate";

		SQLQuery qry = HbSession.getInstance().getSession().createSQLQuery(SQL_SYSTEMPARAMETERCOMPANY);
		qry.setString("parameter", pParameter);
		qry.setInteger("company", pCompany);
		qry.setTimestamp("todate", ApplicationDates.getDefaultExpiryTimestamp());
		ScrollableResults rs = qry.scroll(ScrollMode.FORWARD_ONLY);
		Object[] campos = null;
		// Only the first matching row is read; the cursor is closed on every path, before the
		// value is returned or when no row exists.
		if (rs.next())
		{
			campos = rs.get(); // toma el registro
			rs.close();
			if (campos == null)
			{
				return null;
			}
			String tipoDato = (String) campos[0];
			// The data type picks the column: T for text, N for numeric, anything else for date.
			// A number is given as its plain digits (1825.00 as 1825); a date is cast to String.
			if (tipoDato.equals("T"))
			{
				return (String) campos[1];
			}
			else if (tipoDato.equals("N"))
			{
				return campos[2] == null ? null : ((BigDecimal) campos[2]).stripTrailingZeros().toPlainString();
			}
			else
			{
				return (String) campos[3];
			}
		}
		rs.close();
		return null;
	}
}
