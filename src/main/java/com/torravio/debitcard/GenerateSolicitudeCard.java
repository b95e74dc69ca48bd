/*
 * Advances debit-card plastic requests in two steps that executeNormal runs in order. changeCTD
 * runs when the ESTATUSCTD field is "1" and moves every SOL request row matching the default
 * expiry timestamp to CTD. changeING runs when ESTATUSING is "1" and loads the one request keyed
 * by CPERSONASOLICITUD and FECHASOL, then sets it to APR. Both steps read their flags from the
 * injected pDetail and persist each changed row through Helper.saveOrUpdate. executeReverse calls
 * executeNormal, so a reversal applies the same status changes again.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsolicituddebitcard;
import com.torravio.hb.persistence.gene.TsolicituddebitcardKey;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

import java.sql.Timestamp;
import java.util.List;

public class GenerateSolicitudeCard extends MaintenanceCommandNG
{
    @In
    private Detail pDetail;

    private static final long serialVersionUID = 1L;
    /**
     * The estatus parameter takes a plastic status code, and fhasta is bound to
     * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so only request rows carrying that fhasta are
     * returned.
     */
    public static final String HQL_TSOLICITUD = "FROM com.torravio.hb.persistence.gene.Tsolicituddebitcard ts WHERE ts.cestatusplastico =:estatus AND ts.pk.fhasta =:fhasta";

    /**
     * Method to obtain the list of plastic cards that have a specific status and are valid.
     * @param statuscard status of plastic card
     * @return list of plastic cards
     * @throws Exception
     */
    public List<Tsolicituddebitcard> getPlasticCard(String statuscard) throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TSOLICITUD);
        utilHB.setString("estatus", statuscard);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB.getList(false);
    }

    /**
     * Method moves the solicited plastic cards to custody (CTD) status
     * @throws Exception
     */
    public void changeCTD() throws Exception
    {

        // The flag is compared as a String, so any value other than exactly "1" skips the step,
        // and a null value throws NullPointerException at compareTo before anything is updated.
        String estatusctd = (String) pDetail.findFieldByName("ESTATUSCTD").getValue();
        if (estatusctd.compareTo("1") == 0)
        {
            String status = PlasticCardStatus.SOLICITED.getStatus();
            List<Tsolicituddebitcard> tsolicitude = getPlasticCard(status);

            for (Tsolicituddebitcard card : tsolicitude)
            {
                // Each row is changed and saved one at a time; when the query returns an empty
                // list, nothing is written.
                card.setCestatusplastico(PlasticCardStatus.CUSTODY.getStatus().toString());
                Helper.saveOrUpdate(card);
            }
        }
    }

    public void changeING() throws Exception
    {

        String estatusing = (String) pDetail.findFieldByName("ESTATUSING").getValue();
        if (estatusing.compareTo("1") == 0)
        {
            // FECHASOL is converted to a Timestamp because, with the person code and the default
            // expiry timestamp, it forms the composite key of the request.
            Timestamp fechaSolicitud = (Timestamp) BeanManager.convertObject(
                    pDetail.findFieldByName("FECHASOL").getValue(), Timestamp.class);
            Integer cpersona = pDetail.findFieldByName("CPERSONASOLICITUD").getIntegerValue();
            TsolicituddebitcardKey tsolicitudekey = new TsolicituddebitcardKey(cpersona, fechaSolicitud,
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // If no request matches the key and getBean returns null, the setter below throws and
            // no status changes.
            Tsolicituddebitcard tsolicitude = (Tsolicituddebitcard) Helper.getBean(Tsolicituddebitcard.class,
                    tsolicitudekey);
            tsolicitude.setCestatusplastico(PlasticCardStatus.APPROVED.getStatus().toString());
            Helper.saveOrUpdate(tsolicitude);
        }
    }

    @Override
    public void executeNormal() throws Exception
    {
        changeCTD();
        changeING();
    }

    @Override
    public void executeReverse() throws Exception
    {
        executeNormal();
    }
}
