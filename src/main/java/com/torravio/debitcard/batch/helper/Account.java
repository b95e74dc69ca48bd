package com.torravio.debitcard.batch.helper;

import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;

/**
 * Selects accounts queued in tcuentasbatchprocesar for subsystem '16' that have not yet closed
 * successfully for the same process date, transaction and version.
 */
public class Account {
	
	private String subsystem;
	private String transaction;
	private String version;
	
	/**
	 * SENTENCIA QUE DEVUELVE LAS CUENTAS QUE NO HAN SIDO PROCESADAS EN TCUENTAFECHACONTABLE
	 */
	private static final String SQL_ACCOUNTS=	
			" select distinct acco.ccuenta,acco.cpersona_compania " +
			" from tcuentasbatchprocesar acco ";
			
	/**
	 * SENTENCIA QUE DEVUELVE EL NUMERO TOTAL DE CUENTAS QUE NO HAN SIDO PROCESADAS EN TCUENTAFECHACONTABLE
	 */		
    private static final String SQL_COUNT_ACCOUNTS=	
    		" select count(distinct(acco.ccuenta)) c " +
    		" from tcuentasbatchprocesar acco ";
    
    /**
     * SENTENCIA QUE FILTRA LAS CUENTAS NO PROCESADAS, TOMANDO DE TCUENTASBATCHPROCESAR
     * LA FECHA DE PROCESO DEBE SER IGUAL A LA PROPORCIONADA
     * Y LA FECHA DE ULTIMO CIERRE DE LA CUENTA EN TCUENTAFECHACONTABLE DEBE SER DISTINTA A LA PROCESADA
     * O LAS TRANSACCIONES A REALIZAR DEBEN SER DISTINTAS
     * O LA VERSION DE LAS TRANSACCIONES A REALIZAR DEBEN SER DISTINTAS
     * O EL RESULTADO DE LA APLICACION DE LA TRANSACCION DEBE SER DISTINTO DE 0
     */    
    private static final String SQL_WERE_ACCOUT=
    		" where acco.fproceso = :processdate " +
			" and acco.cpersona_compania = :company"+
			" and acco.csubsistema = '16' " +
			" and acco.csubsistema_transaccion = :subsystem_transaction"+ 
			" and acco.ctransaccion = :transaction " + 
			" and acco.versiontransaccion = :version" +          
			" and acco.ccuenta not in ( " +
				"select d.ccuenta  " +
				"from tcuentafechacontable d " +
				"where d.fultimocierre = :processdate  " +
	    		"and d.csubsistema = '16' " +
	    		"and d.csubsistema_transaccion = :subsystem_transaction "+
	    		"and d.ctransaccion = :transaction  " +
	    		"and d.versiontransaccion = :version " +
	    		"and coalesce(d.cresultado,'1') = '0' ) ";
	    
    /**
     * The transaction triple from the request is the key that both queries filter on.
     */
    public Account(GeneralRequest gr){
        this.subsystem=gr.getSubsystem();
        this.transaction=gr.getTransaction();
        this.version=gr.getVersion();
    }
	
    
    /**
     * DEVUELVE EL RESULTSET DE CUENTAS NO PROCESADAS, EN BASE A LAS TRANSACCIONES SUPERVISADAS
     * Y A LOS PARAMETROS PROPORCIONADOS: BatchRequest
     */
    public ScrollableResults getAccounts(BatchRequest pBatchRequest) throws Exception {
    	// SQL_WERE_ACCOUT is appended to both selects, so the two results must stay in agreement;
    	// a change to the filter changes both the list and the count.
    	SQLQuery qry=Helper.getSession().createSQLQuery(SQL_ACCOUNTS+SQL_WERE_ACCOUT);
    	
    	qry.setInteger("company", pBatchRequest.getCompany());
    	qry.setDate("processdate", pBatchRequest.getAccountingdate());
    	qry.setString("subsystem_transaction",subsystem);
    	qry.setString("transaction",transaction);
    	qry.setString("version",version);
    	
    	// The caller owns the returned cursor and must close it.
    	return qry.scroll();
    }
    
    /**
     * OBTIENE EL NUMERO DE CUENTAS NO PROCESADAS, EN BASE A LAS TRANSACCIONES SUPERVISADAS
     * Y A LOS PARAMETROS PROPORCIONADOS: BatchRequest
     */
    public BigDecimal getCountaccounts(BatchRequest pBatchRequest) throws Exception {
    	// Counts distinct accounts only, while getAccounts returns distinct account and company
    	// pairs; within one company the two match.
    	BigDecimal count=null;
    	SQLQuery qry=Helper.getSession().createSQLQuery(SQL_COUNT_ACCOUNTS+SQL_WERE_ACCOUT);
    	
    	// The scalar is declared as BigDecimal so that the cast below holds whatever numeric type
    	// the driver returns for count.
    	qry.addScalar("c", new BigDecimalType());
    	qry.setInteger("company", pBatchRequest.getCompany());
    	qry.setDate("processdate", pBatchRequest.getAccountingdate());
    	qry.setString("subsystem_transaction",subsystem);
    	qry.setString("transaction",transaction);
    	qry.setString("version",version);

    	count=(BigDecimal)qry.uniqueResult();
    	
    	// A null result is reported as zero, so callers never receive null.
    	if(count==null)
    		return Constant.BD_ZERO;
    	
    	return count;
    }
}
