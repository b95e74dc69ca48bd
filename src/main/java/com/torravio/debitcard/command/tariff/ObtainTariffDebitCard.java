package com.torravio.debitcard.command.tariff;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.tariff.AbstractTariff;
import com.torravio.common.hb.UtilHB;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.tariff.CommandTariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcard;
import com.torravio.hb.persistence.card.Tplasticcard;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.service.Tcardservice;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Esta clase se encarga de calcular el cargo de la tarjeta de debito
 * dependiendo de si es una trasaccion en un convenio o no.
 *
 */
public class ObtainTariffDebitCard implements CommandTariff
{

	/**
	 * Finds the card service linked to the account's product; both rows must be the current ones,
	 * marked by the default expiry timestamp.
	 */
	private static final String HQL_OBTAINSERVICE="select tst "+
                                                   "from com.torravio.hb.persistence.prod.Tserviceproduct tps,"+
                                                     "com.torravio.hb.persistence.service.Tcardservice tst "+
                                                   "where tps.pk.cservicio=tst.pk.cservicio "+
                                                   "and tps.pk.fhasta=:vfhasta "+
                                                   "and tst.pk.fhasta=:vfhasta "+                                               
                                                   "and tps.pk.cpersona_compania=:vcompany "+
                                                   "and tps.pk.csubsistema=:vsubsystem "+
                                                   "and tps.pk.cgrupoproducto=:vgrupoproducto "+
                                                   "and tps.pk.cproducto=:vproducto ";

	/**
	 * Looks up the movement by accounting date and voucher number, restricted to balance group 4.
	 */
	private static final String HQL_MOVIMENT=   "from com.torravio.hb.persistence.fin.Tmovement tmv "+
												 "where tmv.fcontable=:vfcontable "+                                               
												 "and tmv.numerocomprobante=:vdocumento "+
												 "and cgrupobalance='4' ";

	/**
	 * Obtener el servicio de la tarjeta de debito(Solo los convenios).
	 * @param pTaccount La cuenta cuestionada.
	 * @return El servicio TCARDSERVICE que contiene el numero de
	 * transacciones sin costo del convenio, o null si no existe.
	 */	 
	private Tcardservice obtainTcardservice(Taccount pTaccount)throws Exception
	{                    
		  UtilHB utilhb=new UtilHB();
		  utilhb.setSentence(ObtainTariffDebitCard.HQL_OBTAINSERVICE);		  
		  
		  utilhb.setTimestamp("vfhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		  utilhb.setInteger("vcompany",pTaccount.getPk().getCpersona_compania());
		  utilhb.setString("vsubsystem",pTaccount.getCsubsistema());
		  utilhb.setString("vgrupoproducto",pTaccount.getCgrupoproducto());
		  utilhb.setString("vproducto",pTaccount.getCproducto());		  
		  return (Tcardservice)utilhb.getObject();
	}

	/**
	 * Obtener el movimiento financiero del debito en ese instante
	 * @param fpago Fecha contable
	 * @return El moviento del pago.
	 */	 
	private Tmovement obtainTmovement(Date fpago)throws Exception
	{                    
		  UtilHB utilhb=new UtilHB();		  
		  utilhb.setSentence(ObtainTariffDebitCard.HQL_MOVIMENT);		  
		  // The voucher number comes from the SECUENCE field of the current request detail.
		  utilhb.setString("vdocumento",RequestData.getDetail().findFieldByNameCreate("SECUENCE").getStringValue());
		  utilhb.setDate("vfcontable",fpago);
		  return (Tmovement)utilhb.getObject();
	}


	/**
	 * Calcula el cargo por utilizacion de una tarjeta de debito
	 * @param abstractTariff La tarifa a aplicar. No puede ser null
	 * @param taccount La cuenta asociada a la tarjeta de debito. No puede ser null
	 * @param valorNominal El valor sobre el que se calcula el cargo.
	 * @param precision Numero de escala.
	 * @param plazo El plazo.
	 * @return El valor de la comision calculada.
	 */
	public BigDecimal calculate(AbstractTariff abstractTariff, Taccount taccount,
			BigDecimal valorNominal, Integer precision, Integer plazo)
			throws Exception
	{
		BigDecimal comision=BigDecimal.ZERO;
		
		/**
		 * Obtenemos la info del servicio asociado a la tarjeta.
		 */
		Tcardservice tcardservice=this.obtainTcardservice(taccount);
		
		// Without a card service there is no free-transaction limit to compare against, so the
		// charge cannot be computed.
		if (tcardservice==null)
		{
			throw new TorravioException("TDD007",
					"NO EXISTE SERVICIO TARJETA DE DEBITO EN LA TABLA TSERVICIOTARJETAS PARA GRUPOPRODUCTO: {0}, PRODUCTO: {1}",
					new Object[]
					{ taccount.getCgrupoproducto(),
					  taccount.getCproducto()});		
		}
		
		String numerotarjeta = RequestData.getDetail().findFieldByNameCreate("NTARJETA").getStringValue();
		// NTARJETA takes precedence; CARD is used only when NTARJETA is null, and the trim fails
		// if both are null.
		numerotarjeta=numerotarjeta==null?RequestData.getDetail().findFieldByNameCreate("CARD").getStringValue():numerotarjeta;
		numerotarjeta=numerotarjeta.trim();
		
		/**
		 * Obtenemos el numero de transacciones sin costo de la tarjeta.
		 */
		Tcard tcard = DebitCardHelper.getInstance().getCard(numerotarjeta,taccount.getPk().getCpersona_compania());
		
		Tplasticcard tplatic=DebitCardHelper.getInstance().getPlasticCard(taccount.getPk().getCpersona_compania(), numerotarjeta);


		comision=processComision(abstractTariff,taccount,valorNominal,precision,plazo,tcard,tcardservice,tplatic);

		// The computed charge is also stored in the COMISIONATH field of the request detail.
		RequestData.getDetail().findFieldByNameCreate("COMISIONATH").setValue(comision);			  

		return comision;
	}

	private String obtainStringValue(String field)
	{
		String stringValue=RequestData.getDetail().findFieldByNameCreate(field).getStringValue();
		// A missing flag is treated as "0", so absent ISQUERY or ISREVERT count as not set.
		stringValue=stringValue==null?"0":stringValue.trim();
		
		return stringValue;		
	}

	private Integer  obtainCountFreeTransaction(Calendar actualDate,Calendar datelastcalencaratm,Integer numtransaccionesCard)
	{
		// Keeps the card's counter while the current month and year do not pass those of the last
		// ATM use; a later month gives 0 so free transactions start over.
		return actualDate.get(Calendar.MONTH)<=datelastcalencaratm.get(Calendar.MONTH) 
		              && actualDate.get(Calendar.YEAR)<=datelastcalencaratm.get(Calendar.YEAR)?numtransaccionesCard:0;// en caso de ser un nuevo mes se resetea la cuenta de las transaccion sin costo
	}
	

	private BigDecimal processComision(AbstractTariff abstractTariff,Taccount taccount,
			BigDecimal valorNominal, Integer precision, Integer plazo,
			Tcard tcard, 
			Tcardservice tcardservice,
			Tplasticcard tplastic)throws Exception
	{
	BigDecimal comision=BigDecimal.ZERO;
		  
	Integer numtransaccionesCard=tcard.getTransaccionessincosto();
	Integer numtransaccionesConvenio=tcardservice.getTransaccionessincosto();
	numtransaccionesCard=numtransaccionesCard==null?0:numtransaccionesCard;		 

	/**
	 * Obtenemos la info del plastico para obtener la fecha de la ultima operacion 
	 * con respecto a obtenerle el calente de dias al mes.
	 */		 
     java.util.Date datelastatm=tplastic.getFultimousoatm();
     // With no recorded ATM use the current database date is used, so the counter is not reset.
     datelastatm=datelastatm==null?ApplicationDates.getDBDate():datelastatm;		 
	 Calendar datelastcalencaratm= new GregorianCalendar();
	 datelastcalencaratm.setTime(datelastatm);		 
					 
	 Calendar actualDate = new GregorianCalendar();
	 actualDate.setTime(ApplicationDates.getDBDate());		 

	 numtransaccionesCard=this.obtainCountFreeTransaction(actualDate, datelastcalencaratm, numtransaccionesCard);
	 
     String isQuery=obtainStringValue("ISQUERY");
     String isRevert=obtainStringValue("ISREVERT");
     String isProcess=obtainStringValue("ISPROCESS");
     

     // A free transaction applies only to a processed, non-query, non-reversal request still under
     // the service limit; it returns a zero charge and bumps the counter.
     if (numtransaccionesCard < numtransaccionesConvenio
     	 && isQuery.compareTo("0")==0
     	 && isRevert.compareTo("0")==0
         && isProcess.compareTo("1")==0)
     {
    	/**
    	 * Actualizamos la fecha de ultimo uso del ATH del plastico
    	 */
     	tplastic.setFultimousoatm(ApplicationDates.getDBDate());
     	// The last ATM use date is saved first so the next request in the same month keeps the
     	// counter.
     	Helper.update(tplastic);		        	 
     	/**
     	 * Aumentamos el numero de transaccion por uso de la tarjeta.
     	 */
     	numtransaccionesCard++;
     	tcard.setTransaccionessincosto(numtransaccionesCard);
     	Helper.saveOrUpdate(tcard);
     }
     /**
      * Caso recurrente que consulten y no se envien pero se le rebaja el contador.
      * nemotecnico: ISREVERT  ISPROCESS
      */
     else if (isRevert.compareTo("1")==0)
     {
    	 Tmovement tmoviment=null;
    	 
		try
		{
			// Reversal takes its charge from the original movement rather than recalculating the
			// tariff.
			tmoviment=this.obtainTmovement(RequestData.getDetail().getAccountingDate());
		}
		/**
		 * Si falla con la fecha contable se busca con la fecha contable anterior
		 */
		catch (Exception e) 
		{
            // When the lookup on the current accounting date throws, the previous accounting date
            // for the company and branch is tried once.
            Date previousDate=FinancialHelper.getInstance().
            getPreviousAccountingdate(RequestData.getDetail().getCompany(),RequestData.getDetail().getOriginBranch(),RequestData.getDetail().getAccountingDate());
            tmoviment=this.obtainTmovement(previousDate);		
		}	
		// A movement not found on the current accounting date is looked up on the previous one too.
		if (tmoviment==null)
		{
			tmoviment=this.obtainTmovement(FinancialHelper.getInstance().
			getPreviousAccountingdate(RequestData.getDetail().getCompany(),RequestData.getDetail().getOriginBranch(),RequestData.getDetail().getAccountingDate()));
		}
    	 
    	 // A zero account-currency value marks the original as a free transaction, so its counter
    	 // is given back.
    	 if (isProcess.compareTo("1")==0
    		 && tmoviment.getValormonedacuenta().compareTo(BigDecimal.ZERO)==0)
    	 {
         	/**
         	 * Disminuimos el numero de transaccion por uso de la tarjeta.
         	 */
         	numtransaccionesCard--;
         	tcard.setTransaccionessincosto(numtransaccionesCard);
         	Helper.saveOrUpdate(tcard);
    	 }
    	 comision=tmoviment.getValormonedaoficial();
     }
     else
     {
	        if (abstractTariff.getPorcentaje()!=null)
	        {
		            comision=valorNominal.multiply(abstractTariff.getPorcentaje());
		            // Percentage charge: 1000 at 1.5 gives 15.00 with precision 2.
		            comision=comision.divide(new BigDecimal("100"),precision,BigDecimal.ROUND_HALF_UP);
		    }
	        else if (abstractTariff.getTasa()!=null)
	        {
				    BigDecimal plazoaux=BigDecimal.ONE;
			        
			        if (plazo!=null)
			            plazoaux=new BigDecimal(plazo);
			        
			        comision=valorNominal.multiply(abstractTariff.getTasa()).multiply(plazoaux);
			        // Rate charge on a 360-day year in percent: 1000 at 12 for 30 days gives
			        // 1000*12*30/36000 = 10.00; no term counts as 1.
			        comision=comision.divide(new BigDecimal("36000"),precision,BigDecimal.ROUND_HALF_UP);
	        }
	        
	        // A zero result, including when neither percentage nor rate is set, falls back to the
	        // maximum charge.
	        comision=comision.compareTo(BigDecimal.ZERO)==0?abstractTariff.getCobromaximo():comision;
     }
     
	return comision;
	}
	
}
