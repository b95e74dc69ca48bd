/*
 * Static helpers that place and register output files. Each file goes into a day folder, named
 * ddMMyyyy from the database date, under a path parameter for the company. createFile opens a
 * buffered writer for a debit-card file and records it through saveLog, and createFileOutPutStream
 * opens an .xls file and stores its name in the detail. saveLog inserts or refreshes a report-log
 * row in its own Hibernate session and transaction.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.conectivity.HbSession;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.rep.Tlogreports;
import com.torravio.hb.persistence.rep.TlogreportsKey;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.time.DateTime;

public final class DebitCardFile {

    private DebitCardFile() {

    }

    /**
     * mkdir creates only the day folder, so path must already exist; if the folder cannot be made,
     * opening the file fails later.
     */
    private static void createDirectory(String path) {
        String newDir = concatDate().concat("" + File.separatorChar);
        File f = new File(path + newDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    public static FileOutputStream createFileOutPutStream(Detail detail) throws Exception {
        String path = ParameterHelper.getInstance().obtainParameterText("PATH_SUSPECTFILE", detail.getCompany())
                .concat("" + File.separatorChar);
        createDirectory(path);
        DateTime dt = new DateTime(ApplicationDates.getDBTimestamp().getTime());
        String horas = StringUtils.leftPad(String.valueOf(dt.getHourOfDay()), 2, "0");
        String minutos = StringUtils.leftPad(String.valueOf(dt.getMinuteOfHour()), 2, "0");
        // For hour 9 and minute 5 the padded parts give 0905, so the name ends in
        // <ddMMyyyy>.<entity>.0905.xls inside the day folder.
        String fileName = path.concat(concatDate()).concat("" + File.separatorChar).concat(fileNameTD(detail.getCompany())).concat(".")
                .concat(horas).concat(minutos).concat(".xls");
        detail.findFieldByNameCreate("FILESUSPECT").setValue(fileName);
        return new FileOutputStream(fileName);
    }

    // database date as ddMMyyyy
    private static String concatDate() {
        // Assumes the date text is year-month-day, with fixed positions 0-4, 5-7 and 8-10.
        String year = ApplicationDates.getDBDate().toString().substring(0, 4);
        String month = ApplicationDates.getDBDate().toString().substring(5, 7);
        String day = ApplicationDates.getDBDate().toString().substring(8, 10);
        return day.concat(month).concat(year);
    }

    private static String fileNameTD(Integer company) throws Exception {
        String entidad = ParameterHelper.getInstance().obtainParameterText("NUMERO_ENTIDAD", company);
        return concatDate().concat(".").concat(entidad);
    }

    public static PrintWriter createFile(String fileType, Detail pDetail) throws Exception {
        // Unlike PATH_SUSPECTFILE, this parameter gets no separator appended, so its value must
        // end with one for the day folder to sit inside it.
        String path = ParameterHelper.getInstance().obtainParameterText("PATH_DEBITCARD", pDetail.getCompany());
        String fileName = fileType.concat(fileNameTD(pDetail.getCompany()));
        createDirectory(path);
        PrintWriter salida = new PrintWriter(new BufferedWriter(new FileWriter(path.concat(concatDate()).concat("" + File.separatorChar).concat(fileName))));
        // The log row is saved only after the writer has opened the file.
        saveLog(pDetail, fileName, fileType);
        return salida;
    }

    public static void saveLog(Detail pDetail, String fileName, String type) throws Exception {
        Tlogreports tlogreports = DebitCardHelper.getInstance().obtainTlogReports(pDetail.getSubsystem(), pDetail.getTransaction(), ApplicationDates.getDBDate(),
                pDetail.getVersion(), type);
        // A new row starts in PROCESS status, with start and end hours set to now. A row that
        // already exists for the same subsystem, transaction, date, version and type only has its
        // end hour updated.
        if (tlogreports == null) {
            TlogreportsKey tlpPk = new TlogreportsKey();
            tlpPk.setCpersona_compania(pDetail.getCompany());
            tlpPk.setCsubsistema(pDetail.getSubsystem());
            tlpPk.setCtransaccion(pDetail.getTransaction());
            tlpPk.setFproceso(ApplicationDates.getDBTimestamp());
            tlpPk.setVersiontransaccion(pDetail.getVersion());

            tlogreports = new Tlogreports();
            tlogreports.setCusuario(pDetail.getUser());
            tlogreports.setEstatus(GenericBBTypes.PROCESS.getCode());
            tlogreports.setHorafin(ApplicationDates.getDBTimestamp());
            tlogreports.setFcontable(pDetail.getAccountingDate());
            tlogreports.setHorainicio(ApplicationDates.getDBTimestamp());
            tlogreports.setNombrearchivo("(TD)".concat(fileName).concat("(16)"));
            tlogreports.setPk(tlpPk);
        } else {
            tlogreports.setHorafin(ApplicationDates.getDBTimestamp());
        }
        // A fresh session, separate from the Helper session, commits the row at once, and it is
        // closed even if the commit throws.
        Session s = HbSession.getInstance().openSession();
        Transaction trx = null;
        try {
            trx = s.beginTransaction();
            s.saveOrUpdate(tlogreports);
            trx.commit();
        } finally {
            s.close();
        }
    }
}
