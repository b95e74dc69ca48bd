/*
 * Creates the customizing-solicitude file for the detail's company and logs the run. It opens the
 * shared Helper session and has DebitCardFile create and register the file, then closes the file
 * with nothing written to it. The finally block always saves a summary log and closes the session.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;

import java.io.PrintWriter;

public class CustomizingSolicitudeFile implements FilesBBAbstract {

    public Detail process(Detail detail) throws Exception {
        Integer numErr = 0;
        try {
        Helper.setSession(HbSession.getInstance().openSession());
            PrintWriter salida = DebitCardFile.createFile(GenericBBTypes.CUSTOMIZINGSOLICITUDEFILE.getCode(), detail);
            salida.close();
        } catch (Exception e) {
            // Any failure sets numErr to 1 for the summary log.
            numErr++;
        } finally {
            DebitCardHelper.getInstance().saveLog(detail.getSubsystem(), detail.getTransaction(), ApplicationDates.getDBDate(),
                detail.getVersion(), numErr, GenericBBTypes.CUSTOMIZINGSOLICITUDEFILE.getCode());
            Helper.closeSession();
        }
        return detail;
    }

}
