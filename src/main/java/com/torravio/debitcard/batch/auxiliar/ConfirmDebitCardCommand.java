/*
 * Finds delivered debit cards whose renewal period, counted from the card's creation date, has
 * been reached by the database date, and registers each card's principal accounts for the renewal
 * process. getAccounts loads the card numbers with delivered status, loads each card through
 * getCard and keeps the due ones. execute then scrolls the principal accounts of each due card
 * through getPrincipalAccount and saves one process record per account. The scroll is held in the
 * rSet field and closed after each card.
 */
package com.torravio.debitcard.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.batch.helper.ProcessTypes;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tcard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class ConfirmDebitCardCommand implements TemporalBatchCommand {

    /**
     * Shared between loop iterations: each card's scroll replaces the previous one only after the
     * finally block has closed that one.
     */
    private ScrollableResults rSet;

    private static final String HQL_CARD = "FROM com.torravio.hb.persistence.acco.view.Tcard TT WHERE TT.pk.numerotarjeta= :card AND TT.pk.fhasta = :fhasta AND TT.pk.cpersona_compania= :company";

    private static final String HQL_ACCOUNT = "SELECT TS.pk.ccuenta FROM com.torravio.hb.persistence.acco.view.Tviewaccountcard TS WHERE TS.pk.numerotarjeta= :card AND TS.pk.fhasta = :fhasta AND TS.principal = '1' AND TS.pk.cpersona_compania= :company";

    /**
     * Picks card numbers by plastic status and company; getAccounts binds the status to the
     * delivered one.
     */
    private static final String HQL_CARD_NUMBER = "SELECT TP.pk.numerotarjeta FROM com.torravio.hb.persistence.card.Tplasticcard  TP WHERE TP.cestatusplastico = :status AND TP.pk.fhasta = :fhasta and TP.pk.cpersona_compania= :company";

    @Override
    public void execute(BatchRequest pBatchRequest) throws Exception {
        // The due-card list is fully built before any account is scrolled, so all card lookups run
        // first.
        for (String cardNumber : getAccounts(pBatchRequest.getCompany())) {
            try {
                rSet = getPrincipalAccount(cardNumber, pBatchRequest.getCompany());

                while (rSet.next()) {

                    Object[] row = rSet.get();

                    ProcessAccountHelper pah = new ProcessAccountHelper(pBatchRequest.getCompany(), (String) row[0]);
                    // Each principal account gets one RENEW_DEBIT_CARD process record under the
                    // VIEW subsystem, carrying the batch's accounting date and transaction codes.
                    pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(), ProcessTypes.RENEW_DEBIT_CARD.getProcess(), null, SubsystemTypes.VIEW, pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(), pBatchRequest.getTransactionversion());
                }
            } finally {
                if (rSet != null) {
                    rSet.close();
                }
            }
        }
    }

    /**
     * Scans every delivered card and checks creation date plus renewal period against the database
     * date; gives the cards that are due.
     */
    private List<String> getAccounts(Integer company) throws Exception {
        
        List<String> dueCards = new ArrayList<String>();

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_CARD_NUMBER);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("company", company);
        utilHB.setString("status", PlasticCardStatus.DELIVERED.getStatus());
        utilHB.setReadonly(true);
        List<String> cardList = (ArrayList<String>) utilHB.getList();
        
        for (String card : cardList) {
            
            Tcard tcard = getCard(card,company);
            
            // Maps the card's renewal frequency code to a day count; for example, code 8 gives
            // ANUAL with 365 days.
            Frecuences frecuence = Frecuences.getFrecuences(tcard.getCfrecuencia_renovacion());
    
            int days = frecuence.getFrecuence();
            
            Dates dates = (Dates) BeanManager.convertObject(tcard.getFcreacion(),Dates.class);
            
            // The day count from the enum is passed to addMonthBased rather than added as plain
            // days.
            dates.addMonthBased(days);
                        
            Date dataBaseDate = ApplicationDates.getInstance().getDataBaseDate();
            
            Date date = dates.getDate();
            
         // A card stays due on every later run while the database date is on or after the computed
         // date and its status is still delivered.
         if((dataBaseDate.compareTo(date))>=0){   
            dueCards.add(tcard.getPk().getNumerotarjeta());
         }
        }
        return dueCards;
    }

    public Tcard getCard(String card,Integer company) throws Exception{
        
        UtilHB utilHB = new UtilHB();
        
        utilHB.setSentence(HQL_CARD);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("company", company);
        utilHB.setString("card", card);
        utilHB.setReadonly(true);
        return (Tcard) utilHB.getObject();
    }
    
    public ScrollableResults getPrincipalAccount(String card,Integer company) throws Exception{
        
        UtilHB utilHB = new UtilHB();
        
        utilHB.setSentence(HQL_ACCOUNT);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("company", company);
        utilHB.setString("card", card);
        utilHB.setReadonly(true);
        // Returns a forward-only scroll that the caller must close, which execute does in its
        // finally block.
        return utilHB.getScroll(ScrollMode.FORWARD_ONLY);
        
    }
}
