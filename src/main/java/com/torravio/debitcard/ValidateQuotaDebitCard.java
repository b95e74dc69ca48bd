/*
 * Checks a debit card withdrawal against the card's status, its per-transaction limit and its
 * remaining daily balance, and keeps that daily balance up to date. All methods share the injected
 * pDetail. executeNormal runs only while CODIGODERETORNO holds the OK code; it passes a result
 * code through validatePlasticCardStatus and then validateQuota, and each does nothing once the
 * code is no longer OK. registerCode then writes the code back, so rule failures are reported
 * through that code rather than by throwing. executeReverse returns the amount to the daily
 * balance.
 */
package com.torravio.debitcard;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tcardid;
import com.torravio.hb.persistence.acco.view.Tplasticcard;
import com.torravio.hb.persistence.card.Tquotacontrolcard;
import com.torravio.hb.persistence.card.Tquotadebitcard;
import com.torravio.hb.persistence.prod.Tdebitcardcurrency;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

/**
 * Valida el cupo de la tarjeta de débito
 */
public class ValidateQuotaDebitCard extends MaintenanceCommandNG {
	private static final long serialVersionUID = 1L;

	/**
	 * The request shared by every method; all inputs are read from its fields and the result code
	 * is written back into it.
	 */
	@In
    private Detail pDetail;
	
    private final static String CIA = "cia";
    private final static String PAN = "pan";

    /**
	 * Query que obtiene la tarjeta plastica de la tabla TPLASTICCARD
	 */
    private static final String HQL_PLASTIC_CARD = "FROM com.torravio.hb.persistence.acco.view.Tplasticcard dc "
			+ "WHERE dc.pk.numerotarjeta = :pan AND dc.pk.cpersona_compania = :cia AND dc.pk.fhasta=:fhasta AND dc.pk.splastico "
			+ "= (SELECT max(t.pk.splastico) FROM com.torravio.hb.persistence.card.Tplasticcard t WHERE t.pk.numerotarjeta = :pan "
			+ "and t.pk.fhasta=:fhasta) ";

	/**
	 * Query que obtiene la tarjeta de la tabla TCARDID
	 */
    private final static String HQL_TARJETAID = "FROM com.torravio.hb.persistence.acco.view.Tcardid dc "
            + "WHERE dc.pk.numerotarjeta = :pan AND dc.pk.cpersona_compania = :cia";
    
    /**
	 * Query que obtiene la cuota de la tarjeta de la tabla TQUOTADEBITCARD
	 */
    private final static String HQL_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotadebitcard dc "
            + "WHERE dc.pk.fhasta = :fhasta AND dc.pk.numerotarjeta = :pan AND dc.pk.ccanal = :canal AND dc.pk.cpersona_compania = :cia";
    
    /**
	 * Query que obtiene la cuota de acuerdo al canal de la tarjeta de la tabla TDEBITCARDCURRENCY
	 */
    private final static String HQL_QUOTA_CANAL = "FROM com.torravio.hb.persistence.prod.Tdebitcardcurrency dc "
            + "WHERE dc.pk.fhasta = :fhasta AND dc.pk.ccanal = :canal "
            + "AND dc.pk.cpersona_compania = :cia AND dc.pk.csubsistema = :csubsistema AND "
            + "dc.pk.cservicio = :cservicio AND dc.pk.ctipobanca = 1 AND " 
            + "dc.pk.cmoneda = 'USD' AND dc.pk.origendestino = 'N'";

    /**
	 * Query que obtiene el saldo de la cuota de la tarjeta de la tabla TQUOTACONTROLCARD
	 */
    private final static String HQL_DAILY_QUOTA = "FROM com.torravio.hb.persistence.card.Tquotacontrolcard dc "
            + "WHERE dc.pk.numerotarjeta = :pan AND dc.pk.ccuenta = :account AND dc.pk.ccanal = :canal AND dc.pk.cpersona_compania = :cia";

    /**
     * Implementación del método execute heredado de MaintenanceCommandNG
     */
    @Override
    public void executeNormal() throws Exception {
    	String codigoAtm = (String) pDetail.findFieldByName("CODIGODERETORNO").getValue();
    	// If an earlier step already set a non-OK code, nothing is checked and the field is left
    	// unchanged.
    	if(codigoAtm.compareTo(CodeErrorType.OK.getCode()) == 0) {
    		String codigoSalida = CodeErrorType.OK.getCode();
    		Integer company = pDetail.getCompany(); // Compañia
    		String cuentafinanciero = (String) pDetail.findFieldByName("CUENTAFINANCIERO").getValue(); //cuentafinanciero
    		String pan = (String) pDetail.findFieldByName("NUMEROTARJETA").getValue(); // Número de la tarjeta
    		BigDecimal total = pDetail.findFieldByName("VALORTRANSFERENCIA").getBigDecimalValue();
    		String canal = pDetail.getChannel(); // Canal

    		codigoSalida = validatePlasticCardStatus(codigoSalida);
    		// Order matters: a card in custody, blocked for debit or annulled gets its status
    		// code, validateQuota then skips, and no balance is debited.
    		codigoSalida = validateQuota(company, cuentafinanciero, pan, total, canal,  codigoSalida);

    		// Writes the final code into the same field read at the start; it is OK only when
    		// every check passed.
    		registerCode(codigoSalida);
    	}
    }

    public void registerCode(String codigoSalida) {
		pDetail.findFieldByNameCreate("CODIGODERETORNO").setValue(codigoSalida);
    }
    
     @Override
	public void executeReverse() throws Exception {
		Integer company = pDetail.getCompany(); // Compañia
		String account = (String) pDetail.findFieldByName("CUENTAFINANCIERO").getValue(); // Cuenta
		String canal = pDetail.getChannel(); // Canal
		BigDecimal total = pDetail.findFieldByName("VALORTRANSFERENCIA").getBigDecimalValue();
		// A missing amount counts as zero, so the balance is rewritten unchanged.
		if(total == null){
			total = BigDecimal.ZERO;
		}
		String pan = (String) pDetail.findFieldByName("NUMEROTARJETA").getValue(); // Número de la tarjeta
		
		
		// The amount is added back to the stored balance whatever its last-use date is, and
		// without reading CODIGODERETORNO.
		Tquotacontrolcard tquotacontrolcard = getDailyQuotaDebit(pan, account, company, canal);
		BigDecimal monto = tquotacontrolcard.getSaldocuporetiro();
		monto = monto.add(total);
		tquotacontrolcard.setSaldocuporetiro(monto);

		
		Helper.update(tquotacontrolcard);
	}
	
	public String validatePlasticCardStatus(String codigoSalida) throws Exception {
		
		if(codigoSalida.compareTo(CodeErrorType.OK.getCode()) == 0){
			String numerotarjeta =  (String)pDetail.findFieldByName("NUMEROTARJETA").getValue();
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_PLASTIC_CARD);
			utilHB.setString(PAN, numerotarjeta);
			utilHB.setInteger(CIA, pDetail.getCompany());
			// HQL_PLASTIC_CARD picks the row with the highest splastico for this card that is
			// still open at the default expiry timestamp.
			utilHB.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			
			Tplasticcard tplastico = (Tplasticcard)utilHB.getObject();
			
			String status = tplastico.getCestatusplastico();
			// Each of these three statuses maps to its own code; any other status leaves the code
			// as it was passed in.
			if(status.compareTo(PlasticCardStatus.CUSTODY.getStatus()) == 0) {
				codigoSalida = CodeErrorType.CUSTODY.getCode();
			}
			
			if(status.compareTo(PlasticCardStatus.BLOCKEDDEBIT.getStatus()) == 0) {
				codigoSalida = CodeErrorType.BLOCKEDCARD.getCode();
			}
			
			if(status.compareTo(PlasticCardStatus.ANNULED.getStatus()) == 0) {
				codigoSalida = CodeErrorType.CANCELCARD.getCode();
			}
		
		}
		return codigoSalida;
	}
		   
	private String validateQuota(Integer company, String account, String pan, BigDecimal total, String canal, String codigoSalida) throws Exception {
		if(codigoSalida.compareTo(CodeErrorType.OK.getCode()) == 0) {
			// cupoRetiro is the card's withdrawal limit for this channel. An amount above it fails
			// at once with OVERFLOWTOTALQUOTA, before the daily record is touched.
			BigDecimal cupoRetiro = getQuota(pan, company, canal);
			
			if(total.compareTo(cupoRetiro) > 0) {
				codigoSalida = CodeErrorType.OVERFLOWTOTALQUOTA.getCode();
			} else{
				Tquotacontrolcard tquotacontrolcard  = getDailyQuotaDebit(pan, account, company, canal);
				
			    // Without a control record for this card, account, channel and company, the code
			    // stays OK and no balance is tracked.
			    if (tquotacontrolcard != null) {
		            String transactionDate = (String) pDetail.findFieldByName("FTRANSACCION").getValue();
		            
		            Date transaction =  (Date)BeanManager.convertObject(transactionDate, Date.class);
		            Date date = tquotacontrolcard.getFultimouso();
		            
		            // A record never used before gets the day before the transaction as its date,
		            // so it falls into the new-day branch and starts from the full limit.
		            if (date == null) {
		                Dates dates = new Dates(transaction);
		                dates.addField(Calendar.DAY_OF_YEAR, -1);

		                date = dates.getDate();
		            }
		            
		            BigDecimal balance = tquotacontrolcard.getSaldocuporetiro();

		            // Same day: the amount must fit the remaining balance, e.g. balance 200 with
		            // amount 300 gives OVERFLOWQUOTA, while amount 150 leaves 50. Another day: the
		            // balance restarts from the limit, so limit 500 and amount 150 store 350 along
		            // with the new date.
		            if (date.equals(transaction)) {
		            	if(total.compareTo(balance) > 0) {
		            		codigoSalida = CodeErrorType.OVERFLOWQUOTA.getCode();
		            	} else {
		            		setBalanceDailyQuotaDebit(tquotacontrolcard, balance, total);
		            	}
		            	
		            } else {
		                setDailyQuotaDebit(tquotacontrolcard, transaction, cupoRetiro, total);
		            }
		        }
			}
		}
		return codigoSalida;
	}
	
    private BigDecimal getQuota(String pan, Integer company, String canal) throws Exception {
		BigDecimal cupoRetiro = BigDecimal.ZERO;

		UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_QUOTA);
	    utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    utilHB.setString(PAN, pan);
	    utilHB.setInteger(CIA, company);
	    utilHB.setString("canal", canal);

	    
	    // The card's own Tquotadebitcard row is tried first. If that lookup, or reading its limit,
	    // throws, the limit comes from the product's Tdebitcardcurrency row instead.
	    try {
	    	Tquotadebitcard tquota = (Tquotadebitcard)utilHB.getObject();
	    	cupoRetiro = tquota.getCuporetiro();
	    	
	    } catch(Exception e) {
		    // The fallback reuses the same UtilHB and loads Tcardid to get the subsystem and
		    // service that key the product row. That row is also fixed to banking type 1, USD and
		    // origendestino N.
		    utilHB.setSentence(HQL_TARJETAID);
		    utilHB.setString(PAN, pan);
		    utilHB.setInteger(CIA, company);
		    Tcardid cardId = (Tcardid)utilHB.getObject();
		    
		    utilHB.setSentence(HQL_QUOTA_CANAL);
	        utilHB.setString("canal", canal);
	        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilHB.setInteger(CIA, company);
	        utilHB.setString("csubsistema", cardId.getCsubsistema());
	        utilHB.setInteger("cservicio", cardId.getCservicio());
	        Tdebitcardcurrency tdc = (Tdebitcardcurrency)utilHB.getObject();
	        cupoRetiro = tdc.getCuporetiro();
	    }
	    return cupoRetiro;
    }
    
    private Tquotacontrolcard getDailyQuotaDebit(String pan, String account, Integer company, String canal) throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_DAILY_QUOTA);
        utilHB.setString(PAN, pan);
        utilHB.setString("account", account);
        utilHB.setInteger(CIA, company);
        utilHB.setString("canal", canal);

        return (Tquotacontrolcard) utilHB.getObject();
    }

    private void setBalanceDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard, BigDecimal balance, BigDecimal amount)
    									throws Exception {
    	// Deducts from the remaining balance without changing the last-use date, then persists the
    	// record.
    	tquotacontrolcard.setSaldocuporetiro(balance.subtract(amount));

       	Helper.update(tquotacontrolcard);
    }

    private void setDailyQuotaDebit(Tquotacontrolcard tquotacontrolcard, Date transaction, BigDecimal quota,
    								BigDecimal amount) throws Exception {
       	// Starts the new day from the full limit minus this amount and stamps the transaction
       	// date, so later calls on that day take the same-day branch.
       	tquotacontrolcard.setSaldocuporetiro(quota.subtract(amount));
   		tquotacontrolcard.setFultimouso(transaction);

       	Helper.update(tquotacontrolcard);
    }
}
