/*
 * Serves a paged list of plastic cards for the requester's own branch and office. execute always
 * runs the query for the TTARJETAPLASTICOS table of the request and hands the scroll to
 * ScrollToPage with three column names. getTarjetas reads card number, issuer name and status from
 * the table's criteria. It chooses their positions by the request's real transaction code and
 * binds them as prefix patterns, together with branch and office taken from the Detail.
 */
package com.torravio.debitcard.common;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovPlasticCard extends QueryCommand {

	/**
	 * Card rows join issuer BIN rows on the first six characters of the card number and join
	 * status rows on status code. All three tables must have FHASTA equal to the same literal, and
	 * the issuer's output channel is fixed.
	 */
	private String sqlTarjetas = " SELECT  TTP.NUMEROTARJETA,  TEM.DETALLE  ,  TEP.DESCRIPCION   " +
			                     " FROM  TTARJETAPLASTICOS TTP ,  TEMISORBINES TEM ,  TESTATUSPLASTICO TEP  " +
			                     " WHERE TTP.FHASTA  = '2999-12-31 00:00:00.0'  AND   TEM.FHASTA  = '2999-12-31 00:00:00.0'  " +
			                     " AND   TEP.FHASTA  = '2999-12-31 00:00:00.0'  " +
			                     " AND   TEM.CCANAL_SALIDA    = 'UBA'  " +
			                     " AND   TTP.CESTATUSPLASTICO = TEP.CESTATUSPLASTICO  " +
			                     " AND   TEM.NUMEROBIN =  SUBSTR (TTP.NUMEROTARJETA, 1,6)  " +
			                     " AND   TTP.CSUCURSAL = :csucursal " +
			                     " AND   TTP.COFICINA  = :coficina " +
			                     " AND   TTP.CESTATUSPLASTICO LIKE :cestatus " +
			                     " AND   UPPER (TEM.DETALLE)  LIKE :nombre " +
			                     " AND   TTP.NUMEROTARJETA    LIKE :nrotarjeta ";
	
	
	
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield = pDetail.findTableByName("TTARJETAPLASTICOS");
		ScrollableResults rs = this.getTarjetas(pDetail);
	    String[] pColumns = { "NUMEROTARJETA", "TEMISORBINES+DETALLE","TESTATUSPLASTICO+DESCRIPCION"};
	    new ScrollToPage(rs, structurefield, pColumns);
		return pDetail;
	}	

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	
	private ScrollableResults getTarjetas(Detail pDetail)throws Exception{
		Table structurefield = pDetail.findTableByName("TTARJETAPLASTICOS");
		String cestatus = "" ;
		String nombre 	= "";
		String nrotarjeta = "";
		Integer csucursal = pDetail.getOriginbranch();
		Integer coficina  = pDetail.getOriginoffice();
		String ctransaccion = pDetail.getRealtransaction();
		// Default criterion positions: card number at 0, name at 1, status at 2.
		Integer primer = 0;
		Integer segundo = 1;
		Integer tercero = 2;
		// these transactions send the criteria in a different order
		if (ctransaccion.compareTo("16:2100") == 0) {
			primer = 1;
			segundo = 2;
			tercero = 0;}
		
		// 16:3100 gets the same remap as 16:2100: card number from 1, name from 2 and status from
		// 0, so criteria arrive as [status, card, name].
		if (ctransaccion.compareTo("16:3100") == 0) {
			primer = 1;
			segundo = 2;
			tercero = 0;}
		 // An absent criterion leaves its value empty, so its pattern becomes just '%'.
		 try {nrotarjeta  	= structurefield.getCriteria().get(primer).getValue().toString();}catch(Exception e){}
		 try {nombre    	= structurefield.getCriteria().get(segundo).getValue().toString();}catch(Exception e){}
		 try {cestatus      = structurefield.getCriteria().get(tercero).getValue().toString();}catch(Exception e){}
		
		 Integer pageNumber        = structurefield.getPageNumber();
	     Integer requestRecords    = structurefield.getRequestedRecords();
	    
		
		 SQLQuery sql= Helper.createSQLQuery(this.sqlTarjetas); 
		 sql.setString("cestatus", cestatus+'%');
		 // The name is compared with UPPER(TEM.DETALLE), so it is uppercased here too.
		 sql.setString("nombre", nombre.toUpperCase()+'%');
		 sql.setString("nrotarjeta", nrotarjeta+'%');
		 // Branch and office come from the request's origin, not from the criteria, so every
		 // listing is limited to the caller's own branch and office.
		 sql.setInteger("csucursal", csucursal);
		 sql.setInteger("coficina", coficina);
	     sql.setReadOnly(true);		
	     // Offset is (page - 1) * size, e.g. page 2 of 15 skips 15 rows, and the limit below is
	     // size + 1.
	     if (pageNumber > 1)
				sql.setFirstResult((pageNumber - 1) * requestRecords);
	     sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		 return sql.scroll();
	}

}
