/*
 * Runs one file generation in a background thread. The constructor copies the detail and throws,
 * so no thread is built, when today's report log for that file type is already in process or
 * already generated. run then resolves the command class for the type, creates it by reflection
 * and calls its process method, logging any failure instead of rethrowing it.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.FilesBBTypes;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.rep.Tlogreports;
import com.torravio.util.Clonador;

public class GenerateDebitCardFileThread extends Thread {

    private String type = "";

    private Detail detail;

    public GenerateDebitCardFileThread(Detail detail, String type) throws Exception {
        this.detail = (Detail) Clonador.clonar(detail);
        this.type = type;
        // The check runs in the constructor, on the caller's thread, so a TDD005 or TDD006 error
        // reaches the maintenance command before start is ever called.
        verifyLogRegister(type, this.detail.getSubsystem(), this.detail.getTransaction(), this.detail.getVersion());
    }

    public void run() {
        try {
            // The maintenance command that started the thread has returned, so a failure is
            // logged as an error.
            generateTypeFile();
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
    }

    private void generateTypeFile() throws ClassNotFoundException, Exception {
        // The type code maps through FilesBBTypes to a class name. That class needs a public
        // no-argument constructor and must implement FilesBBAbstract, or the cast fails.
        FilesBBAbstract commandFiles = (FilesBBAbstract) Class.forName(FilesBBTypes.getFilesBBTypes(type).getCommad()).newInstance();
        commandFiles.process(detail);
    }

    private void verifyLogRegister(String nombrearchivo, String csubsistema, String ctransaccion, String version) throws Exception {
        Tlogreports tlogreports = DebitCardHelper.getInstance().obtainTlogReports(csubsistema, ctransaccion, ApplicationDates.getDBDate(), version,
                nombrearchivo);
        if (tlogreports != null) {
            String estatus = tlogreports.getEstatus();
            // Generation is allowed when there is no log row or its status is null.
            if (estatus != null) {
                validateStatus(estatus, nombrearchivo);
            }
        }
    }

    private void validateStatus(String status, String archivo) throws Exception {
        statusPRO(status, archivo);
        statusGEN(status, archivo);
    }

    private void statusPRO(String status, String archivo) throws Exception {

        if (status.compareTo(GenericBBTypes.PROCESS.getCode()) == 0) {
            throw new TorravioException("TDD005", "EL ARCHIVO {0} PARA LA FECHA {1} SE ENCUENTRA EN PROCESO", new Object[] { archivo,
                    ApplicationDates.getDBDate().toString() });
        }
    }

    private void statusGEN(String status, String archivo) throws Exception {

        if (status.compareTo(GenericBBTypes.GENERADE.getCode()) == 0) {
            throw new TorravioException("TDD006", "EL ARCHIVO {0} PARA LA FECHA {1} YA FUE GENERADO", new Object[] { archivo,
                    ApplicationDates.getDBDate().toString() });
        }
    }

}
