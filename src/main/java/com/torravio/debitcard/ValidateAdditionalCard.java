/*
 * Limits the additional cards of juridical persons. The person code comes from the first
 * TTARJETAPERSONASID record and the principal card number from the first TTARJETAS record of the
 * Detail. If the current Tperson row for that person has type JUR, the current Tcard rows marked A
 * that point to that principal card are counted. The request fails with DVI262 when that count is
 * already 10 or more, other persons are not counted, and the reverse path does nothing.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class ValidateAdditionalCard extends MaintenanceCommand
{
	/**
	 * COUNT yields a single Long, which executeNormal casts directly.
	 */
	private final String HQL_ADDITIONALCARD = "SELECT COUNT(tt.numerotarjetaprincipal)" +
            "FROM com.torravio.hb.persistence.acco.view.Tcard tt " +
            "WHERE tt.numerotarjetaprincipal=:numtar " +
            "AND tt.principaladicional='A' " +
            "AND tt.pk.fhasta=:fhasta";

	private final String HQL_JURIDICALPERSON = "FROM com.torravio.hb.persistence.person.Tperson tp"+
	                                          " WHERE tp.ctipopersona='JUR'"+
	                                          " AND tp.pk.cpersona=:cpersona"+
	                                          " AND tp.pk.fhasta=:fhasta";

    
	private Object verifyAdditionalCard(String numtar) throws Exception
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_ADDITIONALCARD);
		utilHB.setString("numtar", numtar);
		// The open-ended expiry date restricts the count to current rows.
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		return utilHB.getObject();
	}
	
	private Boolean verifyJuridicalPerson(Integer cpersona) throws Exception
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_JURIDICALPERSON);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		
		Object  person=utilHB.getObject();
		// Only existence matters: with no current JUR row for the person, the person is treated as
		// not juridical.
		if (person==null)
			return Boolean.FALSE;
		
		return Boolean.TRUE;
	}

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Table tarjetapersona=pDetail.findTableByName("TTARJETAPERSONASID");
		
	   Iterator<Record> iteratorpersona=tarjetapersona.getRecords().iterator();
	   
	   Record recpersona=null;
	   
	   // Only the first record of each table is used; with an empty table the record stays null
	   // and the field lookup below throws NullPointerException.
	   if(iteratorpersona.hasNext())
	   {
		 recpersona=iteratorpersona.next();
	   }
	   
       Table tarjetaprincipal=pDetail.findTableByName("TTARJETAS");
	   
	   Iterator<Record> iteratorprincipal=tarjetaprincipal.getRecords().iterator();
	   
	   Record recprincipal=null;
	   
	   if(iteratorprincipal.hasNext())
	   {
		 recprincipal=iteratorprincipal.next();
	   }
	   
	   // The principal card number is read from NUMEROTARJETAPRINCIPAL, not from the card's own
	   // number.
	   String numerotarjeta=(String)recprincipal.findFieldByName("NUMEROTARJETAPRINCIPAL").getValue();
	   
	   //Verificar que la persona sea Juridica
	   
	   Integer cpersona=(Integer)BeanManager.convertObject(recpersona.findFieldByName("CPERSONA").getValue(), Integer.class);
	   
	   Boolean juridicalperson=verifyJuridicalPerson(cpersona);
	   
	   //Si la persona es juridica
	   if(juridicalperson)
	   {
	   	  //Cantidad de tarjetas adicionales de la tarjeta principal
		Long addicionalcard=(Long)verifyAdditionalCard(numerotarjeta);
	  	
	   	  // The count is of the cards already stored: with 10 of them, an eleventh fails.
	   	  if(addicionalcard>=10)
	   	  {
	   	  	throw new TorravioException("DVI262","LAS CUENTAS JURIDICAS NO PUEDEN TENER MAS DE 10 TARJETAS ADICIONALES", new Object[0]);
	   	  }	
	   }
	   
	   return pDetail; 
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception
	{
        return pDetail;
	}
}
