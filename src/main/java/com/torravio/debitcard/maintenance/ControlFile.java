/*
 * Writes a control file for SEND or FTP actions, with one line per output file: its name, byte
 * size and line count. The folder searched is the PATH_DEBITCARD company parameter followed by the
 * database date as ddMMyyyy. Five name prefixes are checked in a fixed order, so lines are grouped
 * by type. The last group is written without line breaks. A log entry with zero errors is saved
 * afterwards.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class ControlFile extends MaintenanceCommand
{	
	public Detail executeNormal(Detail pDetail) throws Exception
	{		 
		String action = (String) pDetail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
		// action must be non-null because compareTo is called on it directly.
		if(action.compareTo(GenericBBTypes.SEND.getCode()) == 0 || action.compareTo(GenericBBTypes.FTP.getCode()) == 0 )
		{		
			PrintWriter salida = DebitCardFile.createFile(GenericBBTypes.CONTROLFILE.getCode(), pDetail);		
			
			TsystemparametercompanyKey pathpk = new TsystemparametercompanyKey(pDetail.getCompany(),
					"PATH_DEBITCARD", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany path = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
					pathpk);
			
			// Relies on the date's toString starting as yyyy-MM-dd; the parts are reordered to
			// ddMMyyyy.
			String year = ApplicationDates.getDBDate().toString().substring(0,4);		
			String month = ApplicationDates.getDBDate().toString().substring(5,7);		
			String day = ApplicationDates.getDBDate().toString().substring(8,10);	
			// The parameter value must end with a separator, since the date is appended directly
			// to it.
			String folderPath = path.getValortexto().concat(day).concat(month).concat(year)+File.separatorChar;		
			File file = new File(folderPath);
			
			try {
				validateTypeFile(GenericBBTypes.DEBITCARDACCOUNTFILE.getCode(), file, salida, GenericBBTypes.NEWLINE.getCode());
				validateTypeFile(GenericBBTypes.ACCOUNTSFILE.getCode(), file, salida, GenericBBTypes.NEWLINE.getCode());		
				validateTypeFile(GenericBBTypes.NEWCARDSFILE.getCode(), file, salida, GenericBBTypes.NEWLINE.getCode());
				validateTypeFile(GenericBBTypes.CUSTOMIZINGSOLICITUDEFILE.getCode(), file, salida, GenericBBTypes.NEWLINE.getCode());
				// If several files match this last type, their lines run together with no break
				// between them.
				validateTypeFile(GenericBBTypes.VSCARD.getCode(), file, salida, "");		
			} finally {
				// The writer is closed even if scanning fails; the log is then skipped because the
				// exception propagates.
				salida.close();		
			}
			DebitCardHelper.getInstance().saveLog(pDetail.getSubsystem(), pDetail.getTransaction(), ApplicationDates.getDBDate(), pDetail.getVersion(), 0, GenericBBTypes.CONTROLFILE.getCode());	
		}	
		return pDetail;
	}
	
	private void validateTypeFile(String type,File file,PrintWriter salida,String newLine) throws Exception {		
		String name,size;
		// A missing folder makes listFiles return null and the loop throw; file order within a
		// type is unspecified.
		for(File f:file.listFiles()){
			name=f.getName();			
			// The type code is used as a regex prefix, so any name starting with it matches.
			if(name.matches(type.concat(".*"))){
				size=String.valueOf(f.length());
				FileInputStream inputStream = new FileInputStream(f);
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream));
				int count=0;
				try{
					while(reader.readLine()!=null){
						// Counts lines as readLine returns them, so a final line with no break
						// still counts once.
						count++;
					}
				}finally{
					reader.close();
				}
				// E.g. "card.txt,0,2048,0,20" followed by newLine; for the first four types,
				// println adds the line separator after the embedded code.
				String mensaje=MessageFormat.format("{0},0,{1},0,{2}{3}", name,size,String.valueOf(count),newLine);
				if(newLine.compareTo(GenericBBTypes.NEWLINE.getCode())==0){
					salida.println(mensaje);
				}else{
					salida.print(mensaje);
				}												
			}			
		}				
	}

	public Detail executeReverse(Detail pDetail) throws Exception
	{	
		return pDetail;
	}
	
	
}
