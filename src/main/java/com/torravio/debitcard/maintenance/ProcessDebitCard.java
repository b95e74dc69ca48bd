package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.debitcard.PlasticCardStatus;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.acco.view.Tpersoncardid;
import com.torravio.hb.persistence.acco.view.Tquotadebitcard;
import com.torravio.hb.persistence.acco.view.TquotadebitcardKey;
import com.torravio.hb.persistence.acco.view.Tservicecontrolaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.card.TplasticcardKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

/**
 * Mantenimiento que inserta los registros en las diferentes tablas y se pasan a Read-Only
 */
public class ProcessDebitCard extends MaintenanceCommand {

    /**
     * Selects the quota rows of one card for one company whose fhasta equals
     * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP. processCupos writes new quota rows with that same
     * value, so this query finds them.
     */
    private static final String HQL_CUPOS = "from com.torravio.hb.persistence.acco.view.Tquotadebitcard tq where tq.pk.cpersona_compania=:vcompany and "
            + "tq.pk.numerotarjeta=:numerotarjeta and tq.pk.fhasta=:vfhasta";

    /**
     * Callers must bind vtimestamp, vpersonacompania and vnumerotarjeta to filter Tcard by fhasta,
     * company and card number.
     */
    public static final String HQL_TTARJETA = "from com.torravio.hb.persistence.acco.view.Tcard tc "
            + "where tc.pk.fhasta=:vtimestamp and tc.pk.cpersona_compania=:vpersonacompania and tc.pk.numerotarjeta=:vnumerotarjeta ";
    
    /**
     * Transaction 2100 of the debit card subsystem is the card request. Every other subsystem or
     * transaction goes to the authorization step.
     */
    public Detail executeNormal(Detail detail) throws Exception {
        String subsistema = detail.getSubsystem();
        String transaccion = detail.getTransaction();
        boolean solicitude = blnsolicitude(subsistema,transaccion);
        if(solicitude){
            detail = processSolicitude(detail) ;
        }else{
            detail = processAuthorization(detail);
        }
        return detail;
    }

    /**
     * Only a CTLESTATUS of "SUC" changes data. Any other status returns the detail untouched.
     */
    private Detail processAuthorization(Detail detail) throws Exception {
        String estatus = (String)BeanManager.convertObject(detail.findFieldByName("CTLESTATUS").getValue(), String.class);
        if(estatus.compareTo("SUC")==0){
            String tarjeta = (String)detail.findFieldByName("TARJETA").getValue();
            Integer company = detail.getCompany();
            Integer cpersona= (Integer) BeanManager.convertObject(detail.findFieldByName("CPER").getValue(), Integer.class);
            Table tplasticcard = detail.findTableByName("TTARJETAPLASTICOS");
            // Only the plastic table is locked on this path. The ID and quota tables are left as
            // they came.
            setReadOnlyTable(tplasticcard);
            // The steps run in this order: card removed, plastic blanked, quotas zeroed, person
            // link removed, account links removed. An exception in one step skips the ones after
            // it.
            deleteTtarjeta(tarjeta,company);
            updateTtarjetaplasticos(tarjeta,company);
            updateCupos(tarjeta,company);
            deleteTtarjetaspersonaid(cpersona,company,tarjeta);
            deleteTtarjetascuentavista(company,tarjeta);
            
        }            
        return detail;
        
    }

    /**
     * Quota rows are reset rather than deleted: both frequencies become 1 and both limits 0. When
     * no row matches, nothing is saved.
     */
    private void updateCupos(String tarjeta, Integer company) throws Exception {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_CUPOS);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("numerotarjeta", tarjeta);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tquotadebitcard> lquotadebitcard = utilhb.getList();
        for(Tquotadebitcard tquotadebitcard:lquotadebitcard){
            tquotadebitcard.setCfrecuencia_cupocompras(Constant.BD_ONE_INTEGER);
            tquotadebitcard.setCfrecuencia_cuporetiro(Constant.BD_ONE_INTEGER);
            tquotadebitcard.setCupocompras(Constant.BD_ZERO);
            tquotadebitcard.setCuporetiro(Constant.BD_ZERO);
            Helper.saveOrUpdate(tquotadebitcard);
        }
        
    }

    /**
     * Borra la cuenta y el control de servicios
     * @param company codigo de la compania
     * @param account cuenta asociada
     * @param card tarjeta seleccionada
     * @throws Exception
     */
    private void deleteTcuentacontrolservicio(Integer company, String account,
                                              String card) throws Exception {
        // Called once for each account linked to the card, before that account link itself is
        // deleted.
        Tservicecontrolaccount tservicecontrol = DebitCardHelper.getInstance().getTservicecontrolaccount(company,account,card);
        Helper.delete(tservicecontrol);        
    }

    /**
     * Borra las cuentas asociadas a la tarjeta que se esta desactivando
     * @param company codigo de la compania
     * @param tarjeta tarjeta que se va a eliminar
     * @throws Exception
     */
    private void deleteTtarjetascuentavista(Integer company, String tarjeta) throws Exception {
        // For each linked account, the service control is deleted first and the account link
        // second.
        List <Tviewaccountcard> tviewaccounts = DebitCardHelper.getInstance().getTviewaccountcards(company,tarjeta);
        for(Tviewaccountcard tviewaccoun:tviewaccounts){
            deleteTcuentacontrolservicio(company,tviewaccoun.getPk().getCcuenta(),tarjeta);                
            Helper.delete(tviewaccoun);
        }        
    }

    /**
     * Borra la asocion de la tarjeta con la persona
     * @param cperson codigo de la persona
     * @param company codigo de la compania
     * @param numerotarjeta numero de la tarjeta
     * @throws Exception
     */
    private void deleteTtarjetaspersonaid(Integer cperson, Integer company,
                                          String numerotarjeta) throws Exception {
        // Only the link for the person given in CPER is deleted.
        Tpersoncardid tpersoncarid = DebitCardHelper.getInstance().getTpersoncarid(cperson,company,numerotarjeta);
        Helper.delete(tpersoncarid);
        
    }

    /**
     * Borra la tarjeta
     * @param tarjeta tarjeta 
     * @param company codigo de la compania
     * @throws Exception
     */
    private void deleteTtarjeta(String tarjeta, Integer company) throws Exception {
        Tcard tcard = DebitCardHelper.getInstance().getCard(tarjeta,company);
        Helper.delete(tcard);        
    }

    /**
     * Deja en blanco el plastico de la tarjeta y lo pasa a estado recibido
     * @param tarjeta numero de la tarjeta
     * @param company codigo de la compania
     * @throws Exception
     */
    private void updateTtarjetaplasticos(String tarjeta, Integer company) throws Exception {
        // Name and greeting text are set to the BLANCO code. Branch, office, user and opening
        // branch and office are cleared, and the status becomes RECEIVED. The model and the
        // withdrawal branch and office keep their values.
        Tplasticcard tplasticcard = DebitCardHelper.getInstance().getPlasticCard(company,tarjeta);        
        tplasticcard.setNombreenplastico(GenericBBTypes.BLANCO.getCode());
        tplasticcard.setTextosaludo(GenericBBTypes.BLANCO.getCode());
        tplasticcard.setCsucursal(null);
        tplasticcard.setCoficina(null);
        tplasticcard.setCusuario(null);
        tplasticcard.setCsucursal_apertura(null);
        tplasticcard.setCoficina_apertura(null);
        tplasticcard.setCestatusplastico(PlasticCardStatus.RECEIVED.getStatus());
        Helper.saveOrUpdate(tplasticcard);        
        
    }

    /**
     * Procesamos la solicitud de tarjeta de debito y actualizados los campos de acuerdo a los datos enviados por el cliente
     * @param detail datos de entrada
     * @return detalle procesado
     * @throws Exception
     */
    private Detail processSolicitude(Detail detail) throws Exception {
        String automatico =  (String)BeanManager.convertObject(detail.findFieldByName("AUTOMATICO").getValue(), String.class);
        String cardId =  (String)BeanManager.convertObject(detail.findFieldByName("TARJETA").getValue(), String.class);
        // This check runs before any number is generated. A manual request ("0") without TARJETA
        // therefore fails before anything is written.
        verifyAutoId(automatico,cardId);
        Table tplasticcard = detail.findTableByName("TTARJETAPLASTICOS");
        Table ttarjetaid = detail.findTableByName("TTARJETASID");
        Table tcupos = detail.findTableByName("TTARJETADEBITOCUPOS");
        // With automatic assignment ("1"), any TARJETA sent is replaced by the next generated
        // number. Otherwise the number sent is kept.
        cardId=obtainNextCardId(cardId,automatico);
        Integer company = detail.getCompany();
        // The assigned number is written back into TARJETA so the returned detail carries it.
        setCardId(detail,cardId);
        // The plastic table must be present here. The quota table may be absent.
        processPlasticCard(tplasticcard,cardId,company);
        processCupos(tcupos,detail.getCompany(),cardId);
        // The three tables are locked only after the plastic and quota writes return without
        // error.
        setReadOnlyTable(tplasticcard);
        setReadOnlyTable(ttarjetaid);
        setReadOnlyTable(tcupos);
        return detail;
    }

    /**
     * Procesamos los cupos de la tarjeta
     * @param tcupo tabla con los datos de la solicitud
     * @param company codigo de la compania
     * @param cardId numero de la tarjeta
     * @throws Exception
     */
    private void processCupos(Table tcupo, Integer company, String cardId) throws Exception {
        // A request with no quota table saves no quotas.
        if(tcupo!=null){
            for (Record rcupo : tcupo.getRecords()) {
                String canal = (String)rcupo.findFieldByName("CCANAL").getValue();
                String cmoneda = (String)rcupo.findFieldByName("CMONEDA").getValue();
                BigDecimal cupocompras = (BigDecimal)BeanManager.convertObject(rcupo.findFieldByName("CUPOCOMPRAS").getValue() , BigDecimal.class);
                Integer cfrecuenciacupocompra =  (Integer) BeanManager.convertObject(rcupo.findFieldByName("CFRECUENCIA_CUPOCOMPRAS").getValue(), Integer.class);
                BigDecimal cuporetiros =  (BigDecimal)BeanManager.convertObject(rcupo.findFieldByName("CUPORETIRO").getValue() , BigDecimal.class);
                Integer cfrecuenciacuporetiro =  (Integer) BeanManager.convertObject(rcupo.findFieldByName("CFRECUENCIA_CUPORETIRO").getValue(), Integer.class);
                // Because the key uses the default expiry timestamp, a repeated request for the
                // same card and channel updates the existing row. The currency and the creation
                // timestamp are set only when the row is new.
                TquotadebitcardKey tquotadebitcardkey = new TquotadebitcardKey(company,cardId,canal,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Tquotadebitcard tquotadebitcard = (Tquotadebitcard)Helper.getBean(Tquotadebitcard.class, tquotadebitcardkey);
                if(tquotadebitcard==null){
                    tquotadebitcard = new Tquotadebitcard(tquotadebitcardkey,ApplicationDates.getDBTimestamp(),cmoneda);
                }
                tquotadebitcard.setCfrecuencia_cupocompras(cfrecuenciacupocompra);
                tquotadebitcard.setCfrecuencia_cuporetiro(cfrecuenciacuporetiro);
                tquotadebitcard.setCupocompras(cupocompras);
                tquotadebitcard.setCuporetiro(cuporetiros);
                Helper.saveOrUpdate(tquotadebitcard);
            }            
        }
       
    }

    /**
     * Verifica si la transaccion es la de solicitud de tarjeta de debito
     * @param subsistema codigo del subsistema
     * @param transaccion codigo de la transaccion
     * @return verdadero cuando se esta generado la solicitud; false cuando la transaccion Servica es autorizada
     */
    private boolean blnsolicitude(String subsistema, String transaccion) {
        return subsistema.compareTo(SubsystemTypes.DEBITCARD.getCode())==0 && transaccion.compareTo("2100")==0;
        
    }

    /**
     * Verifica si el numero de tarjeta se esta enviando cuando se seleciona la opcion de asignacion automatica de tarjetas
     * @param automatico selccion automatica (1:si, 0:no)
     * @param cardId numero de la tarjeta a procesar
     * @throws Exception 
     */
    private void verifyAutoId(String automatico, String cardId) throws Exception {
        // Only AUTOMATICO "0" combined with a null card number is rejected here. A null
        // AUTOMATICO, or any other value, passes this check.
        if(automatico!= null && automatico.compareTo("0")==0 && cardId == null){
            throw new Exception("NUMERO TARJETA NO ENVIADO");
        }
        
    }

    /**
     * Setea el numero de la tarjeta 
     * @param detail detale procesado
     * @param carId numero de la tarjeta
     */
    private void setCardId(Detail detail, String carId) {
        detail.findFieldByName("TARJETA").setValue(carId);
    }

    /**
     * A null table is skipped, since a request may leave any of these tables out.
     */
    private void setReadOnlyTable(Table table) {
        if(table !=null)
            table.setReadonly(true);
    }

    /**
     * Procesa el plaztico de la tarjeta
     * @param tplasticcard tabla con el plastico de la tarjeta
     * @param carid numero de la tarjeta
     * @param company codigo de la compania
     * @throws Exception
     */
     private void processPlasticCard(Table tplasticcard,String carid, Integer company) throws Exception {
        // The plastic row (sequence 1, default expiry) is only updated here, never created.
        TplasticcardKey tpk = new TplasticcardKey(company,carid,Constant.BD_ONE_INTEGER,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tplasticcard tpcard = (Tplasticcard) Helper.getBean(Tplasticcard.class, tpk);
        // Only record 0 of the table is read. Any further records are ignored.
        Record rplastic = tplasticcard.findRecordByNumber(Constant.BD_ZERO_INTEGER);
        String estatus = (String)BeanManager.convertObject(rplastic.findFieldByName("CESTATUSPLASTICO").getValue(), String.class) ; 
        Integer sapertura =  (Integer)BeanManager.convertObject(rplastic.findFieldByName("CSUCURSAL_APERTURA").getValue(), Integer.class); 
        Integer oapertura = (Integer)BeanManager.convertObject(rplastic.findFieldByName("COFICINA_APERTURA").getValue(), Integer.class); 
        String usuario = (String)BeanManager.convertObject(rplastic.findFieldByName("CUSUARIO").getValue(), String.class); 
        Integer csucursal = (Integer)BeanManager.convertObject(rplastic.findFieldByName("CSUCURSAL").getValue(), Integer.class); 
        Integer coficina = (Integer)BeanManager.convertObject(rplastic.findFieldByName("COFICINA").getValue(), Integer.class);
        String nombreplastico = (String)BeanManager.convertObject(rplastic.findFieldByName("NOMBREENPLASTICO").getValue(), String.class);
        String textosaludo = (String)BeanManager.convertObject(rplastic.findFieldByName("TEXTOSALUDO").getValue(), String.class);
        String cmodeloplastico = (String)BeanManager.convertObject(rplastic.findFieldByName("CMODELOPLASTICO").getValue(), String.class); 
        Integer csucursalretiro = (Integer)BeanManager.convertObject(rplastic.findFieldByName("CSUCURSAL_RETIRO").getValue(), Integer.class); 
        Integer coficinaretiro = (Integer)BeanManager.convertObject(rplastic.findFieldByName("COFICINA_RETIRO").getValue(), Integer.class);
        tpcard.setCestatusplastico(estatus);
        tpcard.setCsucursal_apertura(sapertura);
        tpcard.setCoficina_apertura(oapertura);
        tpcard.setCusuario(usuario);
        tpcard.setCsucursal(csucursal);
        tpcard.setCoficina(coficina);
        tpcard.setNombreenplastico(nombreplastico);
        tpcard.setTextosaludo(textosaludo);
        tpcard.setCmodeloplastico(cmodeloplastico);
        tpcard.setCsucursal_retiro(csucursalretiro);
        tpcard.setCoficina_retiro(coficinaretiro);
        Helper.saveOrUpdate(tpcard);
        
    }

    /**
     * Obtiene el siguiente numero de tarjeta cuando la asignacion es automatica
     * @param cardId numero de la tarjeta
     * @param automatico indicador de proceso automatico
     * @return numero de la tarjeta procesado
     * @throws Exception
     */
    private String obtainNextCardId(String cardId, String automatico) throws Exception {
        // Only "1" fetches a new number. Any other value returns cardId unchanged.
        if(automatico.compareTo("1")==0){
            cardId = DebitCardHelper.getInstance().obtainNextCardId();
        }
        return cardId;
    }   
    
    
    /**
     * Reverse changes nothing and returns the detail as received.
     */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
