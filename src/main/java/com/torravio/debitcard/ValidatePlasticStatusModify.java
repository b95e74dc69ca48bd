/*
 * Rejects a change of plastic card status unless the pair of old and new status is configured for
 * the request's channel. executeNormal lets identical statuses through without a lookup and
 * otherwise asks verifyPlasticStatusModify, which counts matching Tplasticstatusmodify rows;
 * reversal does nothing.
 */
package com.torravio.debitcard;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Valida el estatus de plastico a modificar.
 */
public class ValidatePlasticStatusModify extends MaintenanceCommand {
    
    private final String HQL_PLASTICSTATUSMODIFY =
            "SELECT COUNT(*) FROM com.torravio.hb.persistence.card.Tplasticstatusmodify tp "
            + "WHERE tp.pk.ccanal=:channel AND tp.pk.cestatusplastico_anterior=:estplasanterior "
            + "AND tp.pk.cestatusplastico_nuevo=:estplasnuevo ";
    
    private Boolean verifyPlasticStatusModify(String channel, String estplasanterior, String estplasnuevo)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PLASTICSTATUSMODIFY);
        utilHB.setString("channel", channel);
        utilHB.setString("estplasanterior", estplasanterior);
        utilHB.setString("estplasnuevo", estplasnuevo);

        Long count = (Long) utilHB.getObject();

        // At least one row for this channel, old and new status means the change is allowed; a
        // null or zero count gives false.
        if (count != null && count.compareTo(new Long(0)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Implementación del método execute heredado de MaintenanceCommand
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        String channel = pDetail.getChannel(); // Canal
        String estplasanterior = (String) pDetail.findFieldByName("CANTERIOR").getValue(); //estatus de plastico anterior
        String estplasnuevo = (String) pDetail.findFieldByName("CNUEVO").getValue(); //estatus de plastico nuevo
        
        // Equal codes, ignoring case, mean no real change, so no permission row is needed.
        if (estplasanterior.equalsIgnoreCase(estplasnuevo)) {
        	return pDetail;
        }
                
        Boolean allowed = verifyPlasticStatusModify(channel, estplasanterior, estplasnuevo);

        if (allowed) {
            return pDetail;
        }
        // DVI255 is raised for any transition with no matching row for this channel.
        throw new TorravioException("DVI255","ESTATUS A CAMBIAR NO PERMITIDO.");
    }	
    
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
