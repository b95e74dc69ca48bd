/*
 * Serves a paged list of principal accounts for a person search. execute takes the TCUENTA table
 * of the request and, when that table is present, runs a native SQL query filtered by its
 * criteria. It then hands the resulting scroll to ScrollToPage together with the column names to
 * fill. getAccountsPersonPrinc reads person type, identification prefix and account-name prefix
 * from the table's first three criteria. It applies the table's page number and page size as row
 * offset and limit. executeReverse returns its input unchanged.
 */
package com.torravio.debitcard.common;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovPersonAccountPrincipal extends QueryCommand {

	/**
	 * Native SQL joining person, account, product, product-group and relation tables. Every
	 * table's FHASTA must equal the same fixed timestamp, only rows with ESPRINCIPAL = '1' and
	 * subsystem '04' pass, and results are ordered by account name. The select list yields
	 * identification, account name, client person, identification type and person type, in that
	 * order.
	 */
	private String sqlPersonAccountPrincipal = " select  DISTINCT B.IDENTIFICACION,C.NOMBRECUENTA,  C.CPERSONA_CLIENTE,  B.CTIPOIDENTIFICACION, B.CTIPOPERSONA  " +
                                               " FROM            TPERSONA B,      TCUENTA C,     TPRODUCTO D,     TRELA00002 F,    TGRUPOSPRODUCTO E  " +
                                               " WHERE   C.CPERSONA_CLIENTE = B.CPERSONA  " +
                                               " AND C.CPERSONA_COMPANIA = D.CPERSONA_COMPANIA  " +
                                               " AND C.CPERSONA_COMPANIA = D.CPERSONA_COMPANIA " +
                                               "	 AND C.CSUBSISTEMA = D.CSUBSISTEMA "+ 
                                               "	  AND C.CGRUPOPRODUCTO = D.CGRUPOPRODUCTO " +
                                               "	 AND C.CPRODUCTO = D.CPRODUCTO "+ 
                                               "	  AND ESPRINCIPAL = '1' " +
                                               "	  AND B.FHASTA = TIMESTAMP('2999-12-31-00.00.00') " +
                                               "	  AND C.FHASTA = TIMESTAMP('2999-12-31-00.00.00') " +
                                               "	 AND D.FHASTA = TIMESTAMP('2999-12-31-00.00.00')"+
                                               "	 AND E.FHASTA = TIMESTAMP('2999-12-31-00.00.00') AND C.CSUBSISTEMA = E.CSUBSISTEMA"+ 
                                               "	 AND C.CGRUPOPRODUCTO = E.CGRUPOPRODUCTO  " +
                                               "	 AND F.FHASTA = TIMESTAMP('2999-12-31-00.00.00') AND C.CSUBSISTEMA = F.CSUBSISTEMA"+ 
                                               "	 AND C.CGRUPOPRODUCTO = F.CGRUPOPRODUCTO AND C.CPRODUCTO = F.CPRODUCTO  " +
                                               " AND C.CSUBSISTEMA = '04'"+ 
                                               "	 AND B.CTIPOPERSONA  "+ 
                                               "	=	 :ctipopersona  " +
                                               " AND B.IDENTIFICACION  like :identificacion  " +
                                               " AND C.NOMBRECUENTA  "+
                                               "	like :nombrecuenta  " +
                                               " GROUP BY  B.CPERSONA,  B.CTIPOIDENTIFICACION,   C.CGRUPOPRODUCTO,  E.DESCRIPCION" +
                                               "  ,   C.CPRODUCTO,  D.DESCRIPCION ," +
                                               "  B.IDENTIFICACION,  C.NOMBRECUENTA, " +
                                               "  C.CPERSONA_CLIENTE,  " +
                                               "  B.CTIPOPERSONA " +
                                               "  ORDER BY C.NOMBRECUENTA ";
	
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield = pDetail.findTableByName("TCUENTA");
		 // Without a TCUENTA table the request is returned untouched and no query runs.
		 if (structurefield !=null) {
			 ScrollableResults rs = this.getAccountsPersonPrinc(pDetail);
		     // Column names matched by position to the selected columns: identification, account
		     // name, client person, then identification type.
		     String[] pColumns = { "TPERSONA+IDENTIFICACION","NOMBRECUENTA","CPERSONA_CLIENTE","TPERSONA+CTIPOIDENTIFICACION"};
		     new ScrollToPage(rs, structurefield, pColumns);
		 }
		 return pDetail;
	}	
	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	
	private ScrollableResults getAccountsPersonPrinc(Detail pDetail)throws Exception{
		 Table structurefield = pDetail.findTableByName("TCUENTA");
		 // The first criterion is required. Unlike the other two it is read outside a try, so a
		 // missing criterion or null value throws here and aborts the query.
		 String ctipopersona = structurefield.getCriteria().get(0).getValue().toString();
		 String identificacion = "", nombrecuenta = "";
	     
	     // A missing second or third criterion leaves an empty string, which becomes the pattern
	     // '%' below and matches every non-null value.
	     try {identificacion = structurefield.getCriteria().get(1).getValue().toString();}catch(Exception e){}
	     try {nombrecuenta = structurefield.getCriteria().get(2).getValue().toString();}catch(Exception e){}
	     
		 
		 Integer pageNumber        = structurefield.getPageNumber();
	     Integer requestRecords    = structurefield.getRequestedRecords();
		 
		 SQLQuery sql= Helper.createSQLQuery(this.sqlPersonAccountPrincipal); 
		 // compared with '=' in the query, so no wildcard here
		 sql.setString("ctipopersona", ctipopersona);
		 sql.setString("identificacion", identificacion+'%');
		 sql.setString("nombrecuenta", nombrecuenta+'%');
		 
	     sql.setReadOnly(true);		
	     // Offset in rows: page 3 with 10 records per page skips 20 rows, while page 1 or below
	     // starts at the first row.
	     if (pageNumber > 1)
				sql.setFirstResult((pageNumber - 1) * requestRecords);
	     // The limit is one more than the page size, e.g. 10 requested records fetches up to 11
	     // rows.
	     sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		 return sql.scroll();
	}
}
