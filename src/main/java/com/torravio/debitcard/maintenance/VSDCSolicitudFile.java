/*
 * Writes a single-record plastic card request file for a company from the Tsolicitudecardslog row
 * dated today or later. It uses that row's initial card number and total cards. Session handling,
 * writer creation, error counting and logging follow the same sequence as in SolicitudesFile, but
 * with the VSCARD code.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsolicitudecardslog;

import java.io.PrintWriter;

import org.apache.commons.lang.StringUtils;

/**
 * Archivo de Solicitudes de plasticos
 */
public class VSDCSolicitudFile implements FilesBBAbstract {

    /**
     * Same selection as SolicitudesFile: logs from the start of the current day onward for the
     * detail's company.
     */
    private static final String HQL_CARDS = "from Tsolicitudecardslog o where o.pk.fsolicitud >= trunc(:fsolicitud) and o.pk.cpersona_compania = :cpersona_compania";

    @Override
    public Detail process(Detail pDetail) throws Exception {
        Integer numErr = 0;
        PrintWriter salida = null;
        try {
            Helper.setSession(HbSession.getInstance().openSession());
            salida = DebitCardFile.createFile(GenericBBTypes.VSCARD.getCode(), pDetail);
            UtilHB utilHB = new UtilHB(HQL_CARDS);
            utilHB.setTimestamp("fsolicitud", ApplicationDates.getDBTimestamp());
            utilHB.setInteger("cpersona_compania", pDetail.getCompany());
            Tsolicitudecardslog solicitudecardslog = (Tsolicitudecardslog) utilHB.getObject();
            if (solicitudecardslog != null) {
                // Despite the variable name, this takes the initial card number of the logged
                // range.
                String lastCard = solicitudecardslog.getNumerotarjetainicial();
                String cantidad = String.valueOf(solicitudecardslog.getTotaltarjetas());
                // Make sure the total field will have six characters
                cantidad = StringUtils.leftPad(cantidad, 6, '0');
                // The card number is right-padded with zeros to 16 characters, then come three
                // spaces and the six-digit total. For example, card "4567123" with 42 cards gives
                // "4567123000000000   000042". print adds no line terminator.
                salida.print(lastCard + StringUtils.repeat("0", 16 - lastCard.length()) + StringUtils.repeat(" ", 3) + cantidad);
            }
            salida.close();
        } catch (Exception e) {
            // A failure is counted, not rethrown; finally still closes the writer, logs numErr 1
            // and closes the session before the detail is returned.
            ++numErr;
            return pDetail;
        } finally {
            if (salida != null) {
                salida.close();
            }
            DebitCardHelper.getInstance().saveLog(pDetail.getSubsystem(), pDetail.getTransaction(), ApplicationDates.getDBDate(), 
                pDetail.getVersion(), numErr, GenericBBTypes.VSCARD.getCode());
            Helper.closeSession();
        }
        return pDetail;
    }
}
