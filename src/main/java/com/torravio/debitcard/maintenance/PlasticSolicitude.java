/*
 * Registers a plastic-card request for a company and date, refusing a second request on the same
 * day. A new request continues the card numbering from the latest earlier request: its initial
 * card number is that request's final number, or "1" when the company has none. The daily check
 * runs first, and only then is the record built and saved.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsolicitudecardslog;
import com.torravio.hb.persistence.gene.TsolicitudecardslogKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

public class PlasticSolicitude extends MaintenanceCommand {
    //sacamos la ultima solicitud de acuerdo a la fecha maxima
    private static final String HQL_CARDS="from Tsolicitudecardslog o where o.pk.fsolicitud = "+
            "(select max(o2.pk.fsolicitud) from Tsolicitudecardslog o2 where o2.pk.cpersona_compania = :cpersona_compania) "+
            "and o.pk.cpersona_compania = :cpersona_compania";
    /**Solicitudes desde el inicio del dia de FSOLICITUD**/
    private static final String HQL_SOLICITUDE="from Tsolicitudecardslog o where " +
            "o.pk.fsolicitud >= trunc(:fsolicitud) "+
            "and o.pk.cpersona_compania = :cpersona_compania";
    
    @Override
        public Detail executeNormal(Detail pDetail) throws Exception {
            Timestamp fsolicitud = pDetail.findFieldByNameCreate("FSOLICITUD").getRealTimestampValue();
            Integer totalTarjetas = pDetail.findFieldByNameCreate("TTARJETAS").getIntegerValue();
            Integer company = pDetail.getCompany();

            // A request at 14:30 is rejected if one already exists at 09:00 that day, or on any
            // later date.
            if (verifySolicitude(company, fsolicitud))
                addSolicitude(pDetail, fsolicitud, totalTarjetas);
            else
                throw new TorravioException("TDD001", "YA EXISTE UNA SOLICITUD DE TARJETAS PARA LA FECHA {0}",
                                               new Object[] { fsolicitud.toString() });


        return pDetail;
    }

    private void addSolicitude(Detail pDetail, Timestamp fsolicitud, Integer totalTarjetas)
                       throws Exception {
    UtilHB utilHB=new UtilHB(HQL_CARDS);
    utilHB.setInteger("cpersona_compania", pDetail.getCompany());
    Tsolicitudecardslog solicitudecardslog=(Tsolicitudecardslog)utilHB.getObject();
    TsolicitudecardslogKey tsolicitudecardslogKey=new TsolicitudecardslogKey();
    tsolicitudecardslogKey.setFsolicitud(fsolicitud);
    tsolicitudecardslogKey.setCpersona_compania(pDetail.getCompany());
    Tsolicitudecardslog tsolicitudecardslog=new Tsolicitudecardslog();
    tsolicitudecardslog.setPk(tsolicitudecardslogKey);
    tsolicitudecardslog.setCusuario(pDetail.getUser());
    tsolicitudecardslog.setTotaltarjetas(totalTarjetas);
    // The previous request must already have a final card number, since the new request starts
    // from it.
    if (solicitudecardslog != null) {
       verifyTarjetaFinal(solicitudecardslog,solicitudecardslog.getPk().getFsolicitud());
        tsolicitudecardslog.setNumerotarjetainicial(solicitudecardslog.getNumerotarjetafinal());
    } 
    else
        tsolicitudecardslog.setNumerotarjetainicial("1");
    
        // The key is the request date plus company; the final card number is not set here.
        Helper.saveOrUpdate(tsolicitudecardslog);
    }

    private void verifyTarjetaFinal(Tsolicitudecardslog solicitudecardslog, Timestamp fsolicitud) {
        // The message shows the previous request's date, which is passed in from addSolicitude.
        if(solicitudecardslog.getNumerotarjetafinal()==null)//si es null no existe tarjeta final
            throw new TorravioException("TD004", "NO EXISTE TARJETA FINAL PARA LA FECHA DE SOLICITUD {0}",
                                           new Object[] { fsolicitud.toString() });
        
    }

    private boolean verifySolicitude(Integer company, Timestamp fsolicitud) {
        UtilHB utilHB=new UtilHB(HQL_SOLICITUDE);
        utilHB.setTimestamp("fsolicitud", fsolicitud);
        utilHB.setInteger("cpersona_compania", company);
        Tsolicitudecardslog solicitudecardslog=(Tsolicitudecardslog)utilHB.getObject();
        // True means no request exists from that day onward, so a new one may be added.
        if (solicitudecardslog == null)
            return true;
        else
            return false;
    }

    /**
     * Reversal does nothing and returns the detail unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
