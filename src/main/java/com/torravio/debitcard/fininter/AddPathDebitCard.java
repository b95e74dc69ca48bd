/*
 * Fills a debit-card file transfer request with derived paths when its ACTION is SEND or FTP.
 * executeNormal reads two company parameters and the database date, then builds the zip path
 * first, because several later steps derive their fields from fields set earlier in the same
 * detail, so the call order matters. Any other action leaves the detail untouched, and reversal
 * returns it as given.
 */
package com.torravio.debitcard.fininter;

import com.torravio.common.ApplicationDates;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.util.regex.Pattern;

public class AddPathDebitCard extends MaintenanceCommand {

    private static final String TYPEPGP = "TYPEPGP";

    private static final String ENCRYPT = "ENCRYPT";

    private static final String PATHFILEZIP = "PATHFILEZIP";


    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        String action = (String) detail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
        // compareTo equal to zero is exact string equality; a null ACTION value throws here before
        // any field is written.
        if (action.compareTo(GenericBBTypes.SEND.getCode()) == 0|| action.compareTo(GenericBBTypes.FTP.getCode()) == 0) {
            String path = ParameterHelper.getInstance().obtainParameterText("PATH_DEBITCARD", detail.getCompany());
            String entidad = ParameterHelper.getInstance().obtainParameterText("NUMERO_ENTIDAD", detail.getCompany());
            // The three substrings assume the date text begins in year-month-day form with dashes,
            // taking characters 0 to 3, 5 to 6 and 8 to 9.
            String year = ApplicationDates.getDBDate().toString().substring(0, 4);
            String month = ApplicationDates.getDBDate().toString().substring(5, 7);
            String day = ApplicationDates.getDBDate().toString().substring(8, 10);
            // Must run first: the PGP path, the mail path and the log name all read PATHFILEZIP,
            // and the FTP path later copies PATHMAIL in turn.
            addPathZipDebitCard(detail, path, entidad, year, month, day);
            // agregamos la ruta de los archivos;
            addPathFiles(detail, path, day, month, year);
            // agregamos la ruta donde se almacena los archivos pgp
            addPathPGP(detail);
            // agregamos el tipo de accion que se hara con archivos pgp
            addTypePGP(detail);
            // agregamos la ruta hacia el mail
            addPathMail(detail);
            // agregar nombre para enviar log
            addNameSendLog(detail);
            // agregar subject para enviar mail
            addSubjectMail(detail);
            // agregar message para enviar mail
            addMessageMail(detail);
            //agregar path ftp
            addPathFTP(detail);
        }
        return detail;
    }

    private void addPathFTP(Detail detail) {
        detail.findFieldByNameCreate("PATHFTP").setValue(detail.findFieldByNameCreate("PATHMAIL").getValue());
    }

    private void addNameSendLog(Detail detail) {
        String pathZip = (String) detail.findFieldByNameCreate(PATHFILEZIP).getValue();
        // The separator is quoted, so a backslash separator splits as itself and not as a regex.
        String[] lpath = pathZip.split(Pattern.quote(File.separator));
        // A path made only of separators splits to an empty array and falls back to an empty name;
        // a path with no separator yields the whole path as the name.
        String name = lpath.length > 0 ? lpath[lpath.length-1]: "";
        detail.findFieldByNameCreate("NAMESENDLOG").setValue(name);        
    }

    private void addSubjectMail(Detail detail) throws Exception {
        String subject = ParameterHelper.getInstance().obtainParameterText("TD_AFINADADSUBJECT", detail.getCompany());
        detail.findFieldByNameCreate("SUBJECTMAIL").setValue(subject);       
    }

    private void addMessageMail(Detail detail) throws Exception {
        String message = ParameterHelper.getInstance().obtainParameterText("TD_AFINADADSUBJECT", detail.getCompany());
        detail.findFieldByNameCreate("MESSAGEMAIL").setValue(message);   
    }

    private void addTypePGP(Detail detail) {
        detail.findFieldByNameCreate(TYPEPGP).setValue(ENCRYPT);        
    }

    private void addPathPGP(Detail detail) {
        detail.findFieldByNameCreate("PATHFILEPGP").setValue(detail.findFieldByNameCreate(PATHFILEZIP).getValue());        
    }

    private void addPathMail(Detail detail) {
        // Yields the zip path with .PGP appended, so it ends in .zip.PGP; addPathFTP copies this
        // value unchanged, so it must run after this step.
        String mainfile = ((String) detail.findFieldByNameCreate(PATHFILEZIP).getValue()).concat(".PGP");
        detail.findFieldByNameCreate("PATHMAIL").setValue(mainfile);
        
    }

    private void addPathFiles(Detail pDetail,String path, String day, String month, String year) {
        // Unlike the zip path, this joins only the base path and the date as day, month, year,
        // with no entity number and no extension.
        String pathArchivos = path.concat(day).concat(month).concat(year);
        pDetail.findFieldByNameCreate("FILESZIP").setValue(pathArchivos);
        
    }

    private void addPathZipDebitCard(Detail pDetail,String path,String entidad,String year,String month,String day)
        throws Exception {
        // Joins base path, entity number, day, month, year and .zip with nothing in between, so
        // the base path must end in its own separator.
        String pathZip = path.concat(entidad).concat(day).concat(month).concat(year).concat(".zip");
        pDetail.findFieldByNameCreate(PATHFILEZIP).setValue(pathZip);
     
    }
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
