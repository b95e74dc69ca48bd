/*
 * Looks up, for the card number in the TARJETA field, its PRINCIPALADICIONAL value in TTARJETAS
 * and its person code in TTARJETAPERSONASID, using two native SQL queries on the current session.
 * Each result is attached to the Detail as a one-record, read-only, non-financial table keyed by
 * that card number. The reverse path returns the Detail unchanged.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class SetPlasticCard extends MaintenanceCommand
{
	/**
	 * Filters on company 2 and the open-ended FHASTA literal, so only the current row of company 2
	 * can match; :tarjeta is bound in principaladicional.
	 */
	private String sqlTarjetas=" select  PRINCIPALADICIONAL" + 
	   "  from TTARJETAS WHERE CPERSONA_COMPANIA=2" +
	   "  AND FHASTA='2999-12-31 00:00:00'" +
	   "   AND NUMEROTARJETA=:tarjeta";

	/**
	 * Unlike the card query, this one has no company or FHASTA filter, so every row stored for the
	 * card can match.
	 */
	private String sqlPersonas=" select  cpersona" + 
							   " from TTARJETAPERSONASID WHERE" +
							   "    NUMEROTARJETA=:tarjeta";
	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		
		String tarjeta=null;		
		tarjeta=(String)BeanManager.convertObject(pDetail.findFieldByName("TARJETA").getValue(), String.class);

        // Null when no current row exists, and that null is still put into the record below.
        String principal=principaladicional(tarjeta);
        
        //seteo en la table TTARJETAS
        Table table = new Table("TTARJETAS", "TTARJETAS");
        Record record = new Record();

        record.findFieldByNameCreate("NUMEROTARJETA").setValue(tarjeta);
        record.findFieldByNameCreate("PRINCIPALADICIONAL").setValue(principal);
        
        table.setReadonly(true);
        table.setFinancial(false);
        table.addRecord(record);
        pDetail.addTable(table);
        
        //seteo en la table TTARJETAPERSONASID
        String cpersona=persona(tarjeta);
        
        Table table2 = new Table("TTARJETAPERSONASID", "TTARJETAPERSONASID");
        Record record2 = new Record();

        record2.findFieldByNameCreate("NUMEROTARJETA").setValue(tarjeta);
        record2.findFieldByNameCreate("CPERSONA").setValue(cpersona);
        
        table2.setReadonly(true);
        table2.setFinancial(false);
        table2.addRecord(record2);
        pDetail.addTable(table2);
		return pDetail;
	}

	private String principaladicional(String tarjeta) 
	{
		SQLQuery sql=Helper.getSession().createSQLQuery(sqlTarjetas);
		sql.setString("tarjeta", tarjeta);
		ScrollableResults sr = sql.scroll();
		String principaladicional=null;
		while (sr.next()) 
		{
			// Each row overwrites the previous value, so with several rows the last one scrolled
			// wins; String.valueOf turns a null column into the text "null", not a null reference.
			principaladicional=String.valueOf(sr.get(0));
		}
		return principaladicional;
	}

	private String persona(String tarjeta) 
	{
		SQLQuery sql=Helper.getSession().createSQLQuery(sqlPersonas);
		sql.setString("tarjeta", tarjeta);
		ScrollableResults sr = sql.scroll();
		String persona=null;
		while (sr.next()) 
		{
			// Same last-row-wins rule and "null" text conversion as in principaladicional.
			persona=String.valueOf(sr.get(0));
		}
		return persona;
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
}
