/*
 * Blocks a debit card operation when the person in the request is linked to accounts that other
 * people also hold. executeNormal takes the person code from the first record of the
 * ttarjetapersonasid1 table and rejects with DVI300 if the first query returns any row. Otherwise
 * it asks cantMancomunados how many rows the second query returns and rejects with DVI301 above
 * four. The two queries differ only in whether the exclusion subquery tests CRELACIONPRODUCTO as
 * equal to or different from 'PRI', and both keep only links whose FHASTA is the open-ended date.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Verifica que las cuentas compartidas mancomunadas estén dentro de la restricción especificada
 */
public class ValidateJointAccount extends MaintenanceCommand {
	
	//cuentas cotitulares conjunta 
	public String sqlMancomunadosConj =
		    " SELECT TCP.CCUENTA,TCP.CPERSONA FROM TCUENTASPERSONA TCP "
			+ "WHERE TCP.CCUENTA  IN "
			+ "(SELECT TCP2.CCUENTA FROM TCUENTASPERSONA TCP2 " 
			+ "		WHERE TCP2.CPERSONA <> TCP.CPERSONA     " 
			+ "	AND TCP2.FHASTA = '2999-12-31 00:00:00.0')"
			+ " AND TCP.CCUENTA NOT IN " 
			+ "(SELECT TC.CCUENTA from TCUENTA TC " 
			+ " WHERE TCP.CRELACIONPRODUCTO = 'PRI' "
			+ " AND TC.FHASTA = '2999-12-31 00:00:00.0')"
			+ " AND TCP.FHASTA = '2999-12-31 00:00:00.0'"
			+ " AND TCP.CPERSONA = :cpersona ";
	
	//cuentas compartidas conjunta 
	public String sqlMancomunadosIndis =
			" SELECT TCP.CCUENTA,TCP.CPERSONA FROM TCUENTASPERSONA TCP "
			+ "WHERE TCP.CCUENTA  IN "
			+ "(SELECT TCP2.CCUENTA FROM TCUENTASPERSONA TCP2 " 
			+ "		WHERE TCP2.CPERSONA <> TCP.CPERSONA     " 
			+ "	AND TCP2.FHASTA = '2999-12-31 00:00:00.0')"
			+ " AND TCP.CCUENTA NOT IN " 
			+ "(SELECT TC.CCUENTA from TCUENTA TC " 
			+ " WHERE TCP.CRELACIONPRODUCTO <> 'PRI' "
			+ " AND TC.FHASTA = '2999-12-31 00:00:00.0')"
			+ " AND TCP.FHASTA = '2999-12-31 00:00:00.0'"
			+ " AND TCP.CPERSONA = :cpersona ";	 
	
    /**
     * Implementación del método execute heredado de MaintenanceCommand 
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
	  String ccuenta = null;
      int cant = 0;
      
    //Consulta de cuentas conjuntas
      
      SQLQuery sql = Helper.getSession().createSQLQuery(sqlMancomunadosConj);
      
    //búsqueda de la tabla ttarjetapersonasid1
	  Table tabla = null;
	  boolean existe = false;
	  // A failing lookup is swallowed and leaves tabla null, so the whole validation is skipped
	  // and the detail passes through unchanged.
	  try{
		  tabla  = pDetail.findTableByAlias("ttarjetapersonasid1");
	  } catch (Exception e){}
	  existe = (tabla != null);
	  if (existe) {
		  Integer cpersona = 0;
		  
		  // Only the first record matters: its CPERSONA text is converted to Integer and the loop
		  // breaks. With no records cpersona stays 0 and the queries run for person 0.
		  for (Record rec : tabla.getRecords()) { 
			  cpersona = (Integer) BeanManager.convertObject(
						((String)rec.findFieldByName("CPERSONA").getValue()),
		    	Integer.class);
			  break;
		  }
		  
		//Seteo de parametros en Query
		  sql.setInteger("cpersona", cpersona); 
		  
		//Validar que posea cuentas conjuntas
		  ScrollableResults sr = sql.scroll(); 
		  // Each row overwrites ccuenta, so after the loop it is non-null exactly when the query
		  // returned at least one row.
		  while (sr.next()) {
			  ccuenta = String.valueOf(sr.get(0));
		  }
		  //la persona posee cuentas cotitulares conjuntas
		  if (ccuenta != null) {
			  throw new TorravioException("DVI300","CUENTA MANCOMUNADA CONJUNTA");
		  } 
		  //validar que no sobrepase la cant. máx.
		  cant = cantMancomunados(cpersona);
		  // The limit is four: five rows from the second query make the request fail, four let it
		  // pass.
		  if (cant > 4) {
			  throw new TorravioException("DVI301","CANTIDAD MAXIMA SUPERADA");
		  }
	   }
	   return pDetail;

	}	
	
    
	/**
	 * Counts by stepping through every row of the second query for the same person; the row values
	 * themselves are never read.
	 */
	private int cantMancomunados(Integer cpersona) {
		int cant = 0;
		//Ejecutar sql validación cuentas compartidas
		SQLQuery sqlIndis = Helper.getSession().createSQLQuery(sqlMancomunadosIndis);
		sqlIndis.setInteger("cpersona", cpersona);
		ScrollableResults srIndis = sqlIndis.scroll();
		//Obtener cuentas compartidas
		while (srIndis.next()) {
			cant ++;
		}
		return cant;
	}


	/**
	 * Sets CESTATUSPLASTICO to ENT on each record of the given table where it is null or empty;
	 * non-empty values are kept.
	 */
	public void setDatos(Table tabla) throws Exception {
    	for (Record rec : tabla.getRecords()) {
    		if(rec.findFieldByName("CESTATUSPLASTICO").getValue()==null||((String)rec.findFieldByName("CESTATUSPLASTICO").getValue()).compareTo("")==0){
       			rec.findFieldByName("CESTATUSPLASTICO").setValue("ENT"); 
       		}  
    	}   
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
