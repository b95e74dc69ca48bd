/*
 * Exports pending suspect-transaction records to an HSSF Excel sheet, then fills detail fields for
 * the PGP and mail steps that use the file. executeNormal loads the pending records. Only when
 * there is at least one does processTloteFile run. It writes one sheet row per record and marks
 * each record FINALIZADO. It then writes the workbook to the stream that DebitCardFile opens and
 * sets the PGP path, PGP type, mail path, subject, message and log-name fields. With no pending
 * records, no file is written and none of those fields are set.
 */
package com.torravio.debitcard.fininter;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.maintenance.DebitCardFile;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.lote.Tlotetransactionsfile;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SuspectFile extends MaintenanceCommand{
	
	
	/**
	 * Written to codigoarchivolote when a record is exported; HQL_SUSPECTTRNS excludes this value,
	 * so exported records are not picked up by a later run.
	 */
	private static final String FINALIZADO="FINALIZADO";
	
	/**
	 * Joins user to person on cpersona and requires both fhasta values to equal the one timestamp
	 * bound in obtainNameUser.
	 */
	private static final String HQL_USERNAME="select tp.nombrelegal from com.torravio.hb.persistence.safe.Tuser ts, com.torravio.hb.persistence.person.Tperson tp where ts.pk.fhasta=:vfhasta and ts.pk.cusuario=:vcusuario and tp.pk.cpersona=ts.cpersona and tp.pk.fhasta=:vfhasta";

	/**
	 * Pending rows only: status 'P', subsystem '16', transaction '7020'. There is no order by, so
	 * sheet order follows whatever the database returns.
	 */
	private static final String HQL_SUSPECTTRNS="from com.torravio.hb.persistence.lote.Tlotetransactionsfile tl where tl.codigoarchivolote != 'FINALIZADO' and tl.estatusproceso='P' and tl.csubsistema_transaccion='16' and tl.ctransaccion='7020'";
	

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		List<Tlotetransactionsfile> tlotefiles=obtainLoteFile();					
		if(!tlotefiles.isEmpty()){
			processTloteFile(tlotefiles,detail);	
		}
		return detail;
	}

	/**
	 * Each row is saved as FINALIZADO before the workbook is written; if writing fails afterwards,
	 * the request's unit of work is rolled back and those rows stay pending for the next run.
	 */
	private void processTloteFile(List<Tlotetransactionsfile> tlotefiles,Detail detail) throws Exception {
		// The stream is opened before any row is built, so the file exists even if building fails;
		// the finally closes it in every case.
		FileOutputStream fileOutPutStream=DebitCardFile.createFileOutPutStream(detail);
		try {
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet();
			// Zero-based row index with no header row, so the first record lands on sheet row 0.
			Integer row=0;	
			HSSFRow hssrow;
			for(Tlotetransactionsfile tlotefile:tlotefiles){					
				hssrow=createRow(sheet,row);				
				generateCell(tlotefile,hssrow);
				// The record is marked after its cells are built, so column 4 shows the code it
				// had before being marked.
				tlotefile.setCodigoarchivolote(FINALIZADO);
				Helper.save(tlotefile);
				row++;					
			}
			workbook.write(fileOutPutStream);
		} finally {
			fileOutPutStream.close();		
		}
		// These run only after the file is closed. addMessageMail copies SUBJECTMAIL, so
		// addSubjectMail must run before it.
		addPathPGP(detail);
		addType(detail);
		addSuspectMail(detail);
		addSubjectMail(detail);
		addMessageMail(detail);
		addNameSendLog(detail);
	}


	private void addNameSendLog(Detail detail) {
		detail.findFieldByNameCreate("NAMESENDLOG").setValue("SupectFile(16)");		
	}
	
	private void addMessageMail(Detail detail) {
		detail.findFieldByNameCreate("MESSAGEMAIL").setValue(detail.findFieldByNameCreate("SUBJECTMAIL").getValue());		
	}


	private void addSubjectMail(Detail detail) throws Exception {
		// SUBJECT_SUSPECT is a MessageFormat pattern whose {0} takes NUMERO_ENTIDAD, e.g. pattern
		// "Suspects {0}" with entity "123" gives "Suspects 123".
		String entidad=ParameterHelper.getInstance().obtainParameterText("NUMERO_ENTIDAD", detail.getCompany());
		String subject=MessageFormat.format(ParameterHelper.getInstance().obtainParameterText("SUBJECT_SUSPECT", detail.getCompany()), entidad);
		detail.findFieldByNameCreate("SUBJECTMAIL").setValue(subject);		
	}


	private void addSuspectMail(Detail detail) {		
		// Appends ".PGP" to the FILESUSPECT value, e.g. "/out/s.xls" becomes "/out/s.xls.PGP".
		String mainfile=detail.findFieldByNameCreate("FILESUSPECT").getStringValue().concat(".PGP");
		detail.findFieldByNameCreate("PATHMAIL").setValue(mainfile);
	}


	private void addType(Detail detail) {
		detail.findFieldByNameCreate("TYPEPGP").setValue("ENCRYPT");		
	}


	private void addPathPGP(Detail detail) {		
		// The PGP input path is the FILESUSPECT value unchanged.
		detail.findFieldByNameCreate("PATHFILEPGP").setValue(detail.findFieldByNameCreate("FILESUSPECT").getValue());		
	}


	private void generateCell(Tlotetransactionsfile tlotefile, HSSFRow hssrow) {
		createCellandSetStringValue(hssrow, 0, tlotefile.getNumerotarjeta());
		createCellandSetStringValue(hssrow, 1, tlotefile.getTipotransaccion());
		createCellandSetIntegerValue(hssrow, 2, tlotefile.getPk().getSecuencia());
		createCellandSetStringValue(hssrow, 3, tlotefile.getFtransaccion().toString());
		createCellandSetStringValue(hssrow, 4, tlotefile.getCodigoarchivolote());
		createCellandSetDecimalValue(hssrow, 5, tlotefile.getValor());
		createCellandSetStringValue(hssrow, 6, tlotefile.getRespuesta());
		createCellandSetStringValue(hssrow, 7, tlotefile.getEstablecimiento());
		createCellandSetStringValue(hssrow, 8, tlotefile.getCpais());
		createCellandSetStringValue(hssrow, 9, tlotefile.getReferencia());
		// "SI" only when modotransaccion equals "S" exactly; null or any other value gives "NO".
		String aceptada=(tlotefile.getModotransaccion()!=null && tlotefile.getModotransaccion().compareTo("S")==0)?"SI":"NO";
		createCellandSetStringValue(hssrow, 10, aceptada);
		createCellandSetStringValue(hssrow, 11, tlotefile.getDescripcionadicional());	
		// One extra query per record to resolve the user's legal name.
		String nombreUsuario=obtainNameUser(tlotefile.getCusuario());
		createCellandSetStringValue(hssrow, 12, nombreUsuario);			
	}

	private String obtainNameUser(String cusuario) {		
		UtilHB utilhb=new UtilHB();
		utilhb.setSentence(HQL_USERNAME);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// A null user code is bound as the empty string rather than null.
		utilhb.setString("vcusuario", cusuario!=null?cusuario:"");		
		return (String)utilhb.getObject();
	}


	private HSSFRow createRow(HSSFSheet sheet,Integer row) throws Exception{
		return sheet.createRow(row);
	}
	
	private HSSFCell createCellandSetStringValue(HSSFRow hssrow,Integer cell,String value) {
		HSSFCell hsscell;
		hsscell = hssrow.createCell(cell);
		hsscell.setCellValue(value);
		return hsscell;
	}	
	
	private HSSFCell createCellandSetDecimalValue(HSSFRow hssrow,Integer cell,BigDecimal value) {
		HSSFCell hsscell;
		hsscell = hssrow.createCell(cell);
		// The amount is stored as a double, so digits beyond double precision are lost in the
		// cell.
		hsscell.setCellValue(value.doubleValue());
		return hsscell;
	}
	
	private HSSFCell createCellandSetIntegerValue(HSSFRow hssrow,Integer cell,Integer value) {
		HSSFCell hsscell;
		hsscell = hssrow.createCell(cell);
		hsscell.setCellValue(value.intValue());
		return hsscell;
	}		

	private List<Tlotetransactionsfile> obtainLoteFile() {
		UtilHB utilhb=new UtilHB();		
		utilhb.setSentence(HQL_SUSPECTTRNS);		
		return utilhb.getList();
	}	
	
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
