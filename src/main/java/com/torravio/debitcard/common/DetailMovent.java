/*
 * Looks up one routed transaction by channel and message number, parses its stored destination
 * frame as XML and copies twenty-six named values from it onto the request detail. execute reads
 * NUMEROMENSAJE from the incoming Detail and calls getData with a fixed channel code. It fails
 * with TDD011 when getData yields an empty string. The parsed frame is wrapped in a second Detail
 * that is only read from. The copied values become top-level fields of the caller's Detail, which
 * is returned, and the TCONSULTAREPORTEPARAMETROS table of that Detail is emptied.
 */
package com.torravio.debitcard.common;

import com.torravio.common.BeanManager;
import com.torravio.common.FileHelper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.processor.query.QueryCommand;

import java.io.InputStream;
import java.sql.Clob;

import org.hibernate.ScrollableResults;

public class DetailMovent extends QueryCommand{
	/**
	 * HQL over the mapped entity rather than native SQL; both named parameters filter on fields of
	 * the entity's composite key pk, and getData binds each of them as a string.
	 */
	private static String sql =" select rt " +
								" from com.torravio.hb.persistence.uci.Troutedtransactions rt " +
								" where rt.pk.ccanal = :ccanal " +
								" and rt.pk.idtransaccion = :numeromensaje ";
	
	@Override
	public Detail execute(Detail detail) throws Exception {
	    // The table is looked up only so its records can be cleared below; this command adds no
	    // rows to it.
	    Table table = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
	    // The channel is fixed rather than read from the request, so every lookup is scoped to
	    // this one channel value.
	    String ccanal = "UBK";
	    String numeromensaje = "";
	    // Any exception while reading the field, including a missing field or value, is swallowed
	    // and leaves the empty string. A request without NUMEROMENSAJE therefore still reaches the
	    // query, with an empty key.
	    try {numeromensaje = detail.findFieldByName("NUMEROMENSAJE").getValue().toString();} catch (Exception e) {}	    
	    // Trimmed because the key is bound as a string and compared for equality, so ' 123 ' would
	    // not match '123'.
	    numeromensaje = numeromensaje.trim();
	    // Returns an empty string when no row matches, which is answered as not found.
	    String contenidodetail = this.getData(ccanal, numeromensaje);
	    if (contenidodetail.length() == 0) {
	        throw new TorravioException("TDD011", "NO EXISTE EL MENSAJE {0}", new Object[] { numeromensaje });
	    }
	    // The frame text must be XML that XMLParser accepts; every value copied below is read from
	    // the Detail built from it.
	    XMLParser xml = new XMLParser(contenidodetail);
	    Detail detailtrx = new Detail(xml);
	    // Clearing happens only after the lookup and parse succeed, so a not-found or unparseable
	    // message leaves the table's records as they were.
	    table.clearRecords();
	    
	    // Each value is cast to String before conversion, so a frame field holding another type
	    // fails here with a ClassCastException. The output keeps the frame's field name, e.g.
	    // STIPOMSG is copied to STIPOMSG.
	    Field cPARAMETRO1 = new Field("STIPOMSG",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("STIPOMSG").getValue(), String.class));
	    Field cPARAMETRO2 = new Field("SRESPUESTA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SRESPUESTA").getValue(), String.class));
	    Field cPARAMETRO3 = new Field("STRANSAC",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("STRANSAC").getValue(), String.class));
	    Field cPARAMETRO4 = new Field("SIMPORTE",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SIMPORTE").getValue(), String.class));
	    Field cPARAMETRO5 = new Field("SMONEDA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SMONEDA").getValue(), String.class));
	    Field cPARAMETRO6 = new Field("SFECHATRA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SFECHATRA").getValue(), String.class));
	    Field cPARAMETRO7 = new Field("SFECHACAP",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SFECHACAP").getValue(), String.class));
	    Field cPARAMETRO8 = new Field("SPOSCOND",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SPOSCOND").getValue(), String.class));
	    Field cPARAMETRO9 = new Field("SPOSMODO",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SPOSMODO").getValue(), String.class));
	    Field cPARAMETRO10 = new Field("SFECHALOCAL",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SFECHALOCAL").getValue(), String.class));
	    Field cPARAMETRO11 = new Field("SGIROESTAB",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SGIROESTAB").getValue(), String.class));
	    Field cPARAMETRO12 = new Field("SIDTERMINAL",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SIDTERMINAL").getValue(), String.class));
	    Field cPARAMETRO13 = new Field("SCODACEPTAN",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCODACEPTAN").getValue(), String.class));
	    Field cPARAMETRO14 = new Field("SUBICACION",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SUBICACION").getValue(), String.class));
	    Field cPARAMETRO15 = new Field("SNROTARJETA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SNROTARJETA").getValue(), String.class));
	    Field cPARAMETRO16 = new Field("SCLIENTE",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCLIENTE").getValue(), String.class));
	    Field cPARAMETRO17 = new Field("SCTAORIGEN",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCTAORIGEN").getValue(), String.class));
	    Field cPARAMETRO18 = new Field("SCTAESTADO",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCTAESTADO").getValue(), String.class));
	    Field cPARAMETRO19 = new Field("SCTADESTINO",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCTADESTINO").getValue(), String.class));
	    Field cPARAMETRO20 = new Field("SFECHAEXP",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SFECHAEXP").getValue(), String.class));
	    Field cPARAMETRO21 = new Field("SINSTADQUIR",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SINSTADQUIR").getValue(), String.class));
	    Field cPARAMETRO22 = new Field("SINSTPROCES",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SINSTPROCES").getValue(), String.class));
	    Field cPARAMETRO23 = new Field("SINSTEMISORA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SINSTEMISORA").getValue(), String.class));
	    Field cPARAMETRO24 = new Field("SCOTIZACIONCOMPRA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCOTIZACIONCOMPRA").getValue(), String.class));
	    Field cPARAMETRO25 = new Field("SCOTIZACIONVENTA",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SCOTIZACIONVENTA").getValue(), String.class));
	    Field cPARAMETRO26 = new Field("SNROTRACE",(String)BeanManager.convertObject((String)detailtrx.findFieldByName("SNROTRACE").getValue(), String.class));
	    
	    // Added as fields of the request Detail itself, not as rows of the cleared table, so
	    // callers read the results by these same names.
	    detail.addField(cPARAMETRO1);
	    detail.addField(cPARAMETRO2);
	    detail.addField(cPARAMETRO3);
	    detail.addField(cPARAMETRO4);
	    detail.addField(cPARAMETRO5);
	    detail.addField(cPARAMETRO6);
	    detail.addField(cPARAMETRO7);
	    detail.addField(cPARAMETRO8);
	    detail.addField(cPARAMETRO9);
	    detail.addField(cPARAMETRO10);
	    detail.addField(cPARAMETRO11);
	    detail.addField(cPARAMETRO12);
	    detail.addField(cPARAMETRO13);
	    detail.addField(cPARAMETRO14);
	    detail.addField(cPARAMETRO15);
	    detail.addField(cPARAMETRO16);
	    detail.addField(cPARAMETRO17);
	    detail.addField(cPARAMETRO18);
	    detail.addField(cPARAMETRO19);
	    detail.addField(cPARAMETRO20);
	    detail.addField(cPARAMETRO21);
	    detail.addField(cPARAMETRO22);
	    detail.addField(cPARAMETRO23);
	    detail.addField(cPARAMETRO24);
	    detail.addField(cPARAMETRO25);
	    detail.addField(cPARAMETRO26);
	
	    return detail;
}

	
	/**
	 * Runs the HQL with the given channel and message number and returns the destination frame of
	 * a matching row as text, or "" when the scroll yields no row. If several rows match, each is
	 * read in turn and the last one overwrites data.
	 */
	public String getData(String ccanal,String numeromensaje) throws Exception {
		UtilHB util = new UtilHB(DetailMovent.sql);
		util.setString("ccanal", ccanal);
		util.setString("numeromensaje", numeromensaje);
		// rst starts as null so the finally block can tell whether getScroll returned before it
		// tries to close the scroll.
		ScrollableResults rst = null;
		Troutedtransactions routedTransacction = null;
		String data = "";	
		InputStream  iFrm;
		Clob cfrm;
		try {
			rst = util.getScroll();
			while (rst.next()== true) {
				routedTransacction = (Troutedtransactions) rst.get(0);
				cfrm = routedTransacction.getTrama_destino();
				// The Clob's content is read through its ASCII stream rather than its character
				// stream.
				iFrm = cfrm.getAsciiStream();
				try {
					data = FileHelper.readStream(iFrm);
				} finally {
					// Closed inside the loop, so each row's stream is released before the next row
					// is read, even when readStream throws.
					iFrm.close();
				}
			}
		  }finally {
			// Closing here also runs when reading a row throws, so the scroll is released on both
			// the normal and the failing path.
			if (rst != null){
				rst.close();
			}
		}
		return data;
	}

	
}
