/*
 * Validates the account in CUENTAFINANCIERO and its link to the card in NUMEROTARJETA, then writes
 * the resulting code to the CODIGODERETORNO field rather than throwing. The code starts as OK and
 * passes first through valideteAccount and then through existCardId. Each step acts only while the
 * code is still OK, so the first failure is kept and later checks are skipped. The reverse path
 * runs the same checks.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

/**
 * Comando para validar la cuenta y la tarjeta de debito y registrar el codigo de retorno
 */
public class ValidateDebitCard extends MaintenanceCommandNG {

    private static final long serialVersionUID = 1L;
    /**
     * Matches the current Tviewaccountcard row for one card, company and account; its parameters
     * are bound in existCardId.
     */
    private static final String HQL_ACCOUNT_CARD = "FROM com.torravio.hb.persistence.acco.view.Tviewaccountcard " +
            " dc WHERE dc.pk.numerotarjeta = :pan AND dc.pk.cpersona_compania = :cia " +
            "AND dc.pk.ccuenta = :cuenta AND dc.pk.fhasta = :fhasta";
    
    @In
    private Detail pDetail;

    @Override
    public void executeNormal() throws Exception {
        String codigoSalida = CodeErrorType.OK.getCode();
        codigoSalida = this.valideteAccount(codigoSalida);
        codigoSalida = this.existCardId(codigoSalida);
        // Example: an unknown account yields NOVALIDACCOUNT, existCardId returns it unchanged, and
        // that code is registered.
        this.registerCode(codigoSalida);
    }

    @Override
    public void executeReverse() throws Exception {
        this.executeNormal();
    }

    /**
     * @param codigoSalida
     */
    public void registerCode(String codigoSalida) {
        // findFieldByNameCreate adds the field when the Detail lacks it, so the code is recorded
        // either way.
        pDetail.findFieldByNameCreate("CODIGODERETORNO").setValue(codigoSalida);
    }

    
    public String valideteAccount(String codigoSalida) throws Exception{
        if(codigoSalida.compareTo(CodeErrorType.OK.getCode()) == 0){
            String cuenta = (String) pDetail.findFieldByName("CUENTAFINANCIERO").getValue();
            Taccount tcuenta = null;
            // Any exception from the lookup is treated like a missing account, giving
            // NOVALIDACCOUNT instead of a failed request.
            try{
                AccountHelper acountHelper = new AccountHelper();
                tcuenta = acountHelper.getAccount(pDetail.getCompany(), cuenta);
            }catch(Exception e){
                tcuenta = null;
            }
            codigoSalida = tcuenta == null ? CodeErrorType.NOVALIDACCOUNT.getCode() : codigoSalida;
        }
        return codigoSalida;
    }
    
    public String existCardId(String codigoSalida) throws Exception{
        if(codigoSalida.compareTo(CodeErrorType.OK.getCode()) == 0){
            String numerotarjeta = (String) pDetail.findFieldByName("NUMEROTARJETA").getValue();
            String cuenta = (String) pDetail.findFieldByName("CUENTAFINANCIERO").getValue();
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_ACCOUNT_CARD);
            utilHB.setString("pan",numerotarjeta);
            utilHB.setInteger("cia",pDetail.getCompany());
            utilHB.setString("cuenta",cuenta);
            utilHB.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tviewaccountcard tviewcard = null;
            // A lookup error and a missing row both give NOVALIDCARD.
            try{
                tviewcard = (Tviewaccountcard) utilHB.getObject();
            }catch(Exception e){
                tviewcard = null;
            }
            codigoSalida = tviewcard == null ? CodeErrorType.NOVALIDCARD.getCode() : codigoSalida;
        }
        return codigoSalida;
    }

}
