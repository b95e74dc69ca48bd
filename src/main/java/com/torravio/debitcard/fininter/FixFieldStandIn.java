/*
 * Forces the CERROR field of the detail to "00" on normal execution and returns the detail
 * unchanged on reversal.
 */
package com.torravio.debitcard.fininter;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class FixFieldStandIn extends MaintenanceCommand {

    
    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        fixCodeError(detail);
        return detail;
    }

    private void fixCodeError(Detail detail) {
        detail.findFieldByNameCreate("CERROR").setValue("00");
    }


    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
