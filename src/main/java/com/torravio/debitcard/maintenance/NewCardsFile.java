/*
 * Writes the new-cards text file for one company: it selects account-card view rows joined to
 * plastic cards filtered by status, builds one comma-separated line per card from its account,
 * product, person and plastic records, and records the error count in a log. An Hibernate session
 * is opened on the shared Helper before any lookup and closed at the end, so every getBean call in
 * getLineToPrint depends on it. A failing card is counted and skipped, and the rest of the file is
 * still written.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.FilesBBAbstract;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.TplasticcardKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

public class NewCardsFile  implements FilesBBAbstract{

    private static final String HQL_CARDS="select  o from Tviewaccountcard o, Tplasticcard tp "+
        "\t\twhere o.pk.cpersona_compania= :cpersona_compania and o.pk.fhasta = :fhasta and  tp.pk.fhasta= :fhasta and tp.pk.numerotarjeta=o.pk.numerotarjeta ";
    
    private static final String HQL_ESTATUS = "and tp.cestatusplastico in ({0})";

    @Override
    @SuppressWarnings("finally")
    public Detail process(Detail pDetail) throws Exception 
    {
        Integer numErr=0;//registro de errores
        PrintWriter salida=null;
        try
        {
            Helper.setSession(HbSession.getInstance().openSession());
            salida=DebitCardFile.createFile(GenericBBTypes.NEWCARDSFILE.getCode(),pDetail);
            
            // HQL_CARDS ends in a space so the status clause can be appended; obtainStatusBB
            // supplies the comma list placed inside the in(...) clause.
            UtilHB utilHB=new UtilHB(HQL_CARDS + 
                    MessageFormat.format(HQL_ESTATUS,DebitCardHelper.getInstance().obtainStatusBB()));
            utilHB.setInteger("cpersona_compania", pDetail.getCompany());  
            // One fhasta value filters both the view and the plastic table, and getLineToPrint
            // uses the same timestamp in every key it builds.
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<Tviewaccountcard> cardList=utilHB.getList(false);
            int size=cardList.size();
            int numline=0;
            for (Tviewaccountcard viewaccountcard : cardList)
            {
                try{
                    String linea=this.getLineToPrint(viewaccountcard,(++numline==size?"":GenericBBTypes.NEWLINE.getCode()));
                    if(numline==size) salida.print(linea);
                    else salida.println(linea);
                }catch (Exception e) {
                    ++numErr;
                }    
            }
            salida.close();
        }catch (Exception e){
            ++numErr;
        }finally{
            if(salida!=null) salida.close();
            // Being in finally, the log entry with numErr is written on success and failure alike,
            // before the session is closed.
            DebitCardHelper.getInstance().saveLog(pDetail.getSubsystem(),pDetail.getTransaction(),ApplicationDates.getDBDate(),pDetail.getVersion(),numErr,GenericBBTypes.NEWCARDSFILE.getCode());
            Helper.closeSession();
        }
        return pDetail;
    }

    /**
     * Deveulve una cadena a imprimir en el archivo
     * @param viewaccountcard
     * @param lineEnd
     * @return String
     * @throws Exception
     */
    private String getLineToPrint (Tviewaccountcard viewaccountcard,String lineEnd)
    throws Exception {
        /*Buscar entities*/
        TaccountKey accountKey=new TaccountKey(viewaccountcard.getPk().getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,viewaccountcard.getPk().getCpersona_compania());
        // Each lookup uses the result of the one before, so a missing account, product or person
        // surfaces here as an exception that the caller counts.
        Taccount account=(Taccount)Helper.getBean(Taccount.class,accountKey);
        TviewproductKey viewproductKey=new TviewproductKey(account.getPk().getCpersona_compania(),account.getCsubsistema(),account.getCgrupoproducto(),account.getCproducto(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tviewproduct viewproduct=(Tviewproduct)Helper.getBean(Tviewproduct.class,viewproductKey);
        TpersonKey personKey=new TpersonKey(account.getCpersona_cliente(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson person=(Tperson)Helper.getBean(Tperson.class,personKey);
        TplasticcardKey plasticcardKey=new TplasticcardKey(viewaccountcard.getPk().getCpersona_compania(),viewaccountcard.getPk().getNumerotarjeta(),Constant.BD_ONE_INTEGER, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tplasticcard plasticcard=(Tplasticcard)Helper.getBean(Tplasticcard.class,plasticcardKey);
        
        String operacion=GenericBBTypes.ADD.getCode();
        // A caducar flag of "1" turns the record into a DELETE; null or any other value keeps ADD.
        if(viewaccountcard.getCaducar()!=null && viewaccountcard.getCaducar().compareTo("1")==0)
            operacion=GenericBBTypes.DELETE.getCode();
        // The BIN is the first six characters of the card number; a shorter number throws and the
        // card is counted as an error.
        String bin=viewaccountcard.getPk().getNumerotarjeta().substring(0,6);
        String tipoCuenta=GenericBBTypes.SAVINGSACCOUNT.getCode();
        // A product with cheques "1" is reported as a checking account, otherwise as savings.
        if(viewproduct.getCheques().compareTo("1")==0)
            tipoCuenta=GenericBBTypes.CHECKINGACCOUNT.getCode(); 
        String bloqueo="";
        // Either blocked status yields the BLOCKEDDEBIT code; any other status leaves the field
        // empty.
        if(plasticcard.getCestatusplastico().compareTo(PlasticCardStatus.BLOCKEDDEBIT.getStatus())==0 || plasticcard.getCestatusplastico().compareTo(PlasticCardStatus.BLOCKEDWARM.getStatus())==0)
            bloqueo=GenericBBTypes.BLOCKEDDEBIT.getCode();
        String nombre=toEstandar(person.getNombrelegal().toUpperCase());
        // The empty slots are fixed blank fields; e.g. operation, BIN, card, type, blank, blank,
        // block, blank, id, name gives "op:bin,card,type,,,block,,id,NAME" plus the line ending.
        return MessageFormat.format("{0}:{1},{2},{3},,,{4},,{5},{6}{7}",operacion,bin,viewaccountcard.getPk().getNumerotarjeta(),tipoCuenta,bloqueo,person.getIdentificacion(),nombre,lineEnd);
    }
    /**
     * Reemplaza caracteres especiales en un cadena
     * @param cadena
     * @return String
     */
    private String toEstandar(String cadena){
            cadena=cadena.replaceAll("\u00c1", "A");
            cadena=cadena.replaceAll("\u00c9", "E");
            cadena=cadena.replaceAll("\u00cd", "I");
            cadena=cadena.replaceAll("\u00d3", "O");
            cadena=cadena.replaceAll("\u00da", "U");
            cadena=cadena.replaceAll("\u00d1", "N");
        return cadena;
    }
}
