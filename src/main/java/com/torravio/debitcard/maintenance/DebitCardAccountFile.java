/*
 * Writes the debit-card account file, with one line for each current card whose plastic status is
 * listed. Each line says whether the card-account link is added or deleted, and whether the
 * account is savings or checking. process opens the shared Helper session, creates the file
 * through DebitCardFile, runs the query and builds each line with getLineToPrint, which loads the
 * account and its product. Errors are counted instead of thrown, and the finally block closes the
 * writer, saves a summary log with the count and closes the session.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

public class DebitCardAccountFile implements FilesBBAbstract {

    /**
     * Joins account cards to plastic cards by card number and keeps the company's current rows,
     * with both fhasta values bound to the default expiry timestamp.
     */
    private final static String HQL_CARDS = "select o from Tviewaccountcard o, Tplasticcard tp \t\twhere o.pk.cpersona_compania= :cpersona_compania and o.pk.fhasta = :fhasta and  tp.pk.fhasta= :fhasta and tp.pk.numerotarjeta=o.pk.numerotarjeta ";

    private final static String HQL_ESTATUS = "and tp.cestatusplastico in ({0})";

    @Override
    public Detail process(Detail detail) throws Exception {
        Integer numErr = 0;
        PrintWriter salida = null;
        try {
            Helper.setSession(HbSession.getInstance().openSession());
            salida = DebitCardFile.createFile(GenericBBTypes.DEBITCARDACCOUNTFILE.getCode(), detail);

            // The text from obtainStatusBB goes into the in (...) clause as it is, so it must
            // already be a valid HQL value list.
            UtilHB utilHB = new UtilHB(HQL_CARDS
                    + MessageFormat.format(HQL_ESTATUS, DebitCardHelper.getInstance().obtainStatusBB()));
            utilHB.setInteger("cpersona_compania", detail.getCompany());
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<Tviewaccountcard> carList = utilHB.getList(false);
            String entidad = ParameterHelper.getInstance().obtainParameterText("NUMERO_ENTIDAD", detail.getCompany());
            int record = Constant.BD_ZERO_INTEGER;
            // An empty list leaves the file empty. record counts from 1, so with three cards,
            // cards 1 and 2 are written with println and card 3 with print.
            for (Tviewaccountcard viewaccountcard : carList) {
                try {
                    record++;
                    String outLine = getLineToPrint(viewaccountcard, entidad);
                    if (outLine != null && record != carList.size()) {
                        salida.println(outLine);
                    } else if (outLine != null && record == carList.size()) {
                        // the last record is written without a trailing line break
                        salida.print(outLine.replaceAll(GenericBBTypes.NEWLINE.getCode(), ""));
                    }
                } catch (Exception e) {
                    // A failing card is counted and skipped, and the remaining cards are still
                    // written.
                    numErr++;
                }
            }
            salida.close();
        } catch (Exception e) {
            numErr++;
        } finally {
            if (salida != null) {
                salida.close();
            }
            DebitCardHelper.getInstance().saveLog(detail.getSubsystem(), detail.getTransaction(), ApplicationDates.getDBDate(), detail.getVersion(), numErr,
                    GenericBBTypes.DEBITCARDACCOUNTFILE.getCode());
            Helper.closeSession();
        }
        return detail;
    }

    private String getLineToPrint(Tviewaccountcard viewaccountcard, String convenio) throws Exception {
        TaccountKey accountKey = new TaccountKey(viewaccountcard.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                viewaccountcard.getPk().getCpersona_compania());
        Taccount account = (Taccount) Helper.getBean(Taccount.class, accountKey);

        TviewproductKey viewproductKey = new TviewproductKey(account.getPk().getCpersona_compania(), account.getCsubsistema(), account.getCgrupoproducto(),
                account.getCproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tviewproduct viewproduct = (Tviewproduct) Helper.getBean(Tviewproduct.class, viewproductKey);

        String operacion = GenericBBTypes.ADD.getCode();
        // Only a caducar of exactly "1" gives a delete; null or any other value keeps add.
        if (viewaccountcard.getCaducar() != null && viewaccountcard.getCaducar().compareTo("1") == 0) {
            operacion = GenericBBTypes.DELETE.getCode();
        }

        // A card number shorter than six characters throws here, and the caller's per-record catch
        // counts it.
        String bin = viewaccountcard.getPk().getNumerotarjeta().substring(0, 6);
        String tipoCuenta = GenericBBTypes.SAVINGSACCOUNT.getCode();
        if (viewproduct.getCheques().compareTo("1") == 0) {
            tipoCuenta = GenericBBTypes.CHECKINGACCOUNT.getCode();
        }

        // The entity value is joined straight onto the account number. Each line also carries its
        // own carriage return on top of println's line break.
        return MessageFormat.format("{0}:{1},{2},{3}{4},{5},1\r", operacion, bin, viewaccountcard.getPk().getNumerotarjeta(), convenio, viewaccountcard
                .getPk().getCcuenta(), tipoCuenta);
    }

}
