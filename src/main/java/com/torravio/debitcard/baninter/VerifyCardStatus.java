/*
 * Lets a transaction through only when the plastic card row for the request's company and PAN has
 * the delivered status, and otherwise throws error DVI252. The reverse path returns the detail
 * unchanged, since the normal path writes nothing.
 */
package com.torravio.debitcard.baninter;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyCardStatus extends MaintenanceCommand {

    /**
     * Matching fhasta against the default expiry timestamp limits the lookup to the card row that
     * carries that value.
     */
    private static final String HQL_STATUS = "FROM com.torravio.hb.persistence.card.Tplasticcard pc "
            + "WHERE pc.pk.cpersona_compania = :cia "
            + "AND pc.pk.numerotarjeta = :pan "
            + "AND pc.pk.fhasta = :fhasta ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        String pan = (String) pDetail.findFieldByName("PAN").getValue();
        Integer company = pDetail.getCompany();

        /* Devolver el estado de la tarjeta por el pan */
        Tplasticcard tplasticcard = verifyCardStatus(pan, company);

        /* Obtener el estado de la tarjeta */
        String status = tplasticcard == null ? "" : tplasticcard.getCestatusplastico();

        /* Solo se acepta la transaccion si la tarjeta se encuentra entregada, de lo contrario
         * se rechaza como bloqueada */
        if (status.compareTo(PlasticCardStatus.DELIVERED.getStatus()) == 0) {
            return pDetail;
        } else {
            // Any status other than the delivered one is thrown as an exception, so the caller
            // gets no detail back.
            throw new TorravioException("DVI252", "LA TARJETA SE ENCUENTRA BLOQUEADA");
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Expects at most one matching row, read through getObject. The result may be null, and
     * executeNormal checks for that before it reads the status.
     */
    private Tplasticcard verifyCardStatus(String pan, Integer company) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_STATUS);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("pan", pan);
        utilHB.setInteger("cia", company);
        return (Tplasticcard) utilHB.getObject();
    }
}
