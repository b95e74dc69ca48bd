/*
 * Fills in missing plastic sequence numbers for the rows of table TTARJETAPLASTICOS. Each row
 * whose SPLASTICO is null or empty gets the next number from a counter, numero, that is shared by
 * all rows in one call, whatever their card number. The first such row runs a read-only query for
 * the highest stored splastico of its card and seeds the counter from it. Later rows keep counting
 * up from there.
 */
package com.torravio.debitcard;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Permite obtener la secuencia de tarjeta plastico en determinadas tarjetas
 */
public class PlasticCardSequence extends MaintenanceCommand
{
    /**
     * Returns the highest stored plastic sequence for one card number, or null when that card has
     * none.
     */
    public static String HQL_TARJETAPLASTICO = "SELECT max(t.pk.splastico) FROM com.torravio.hb.persistence.card.Tplasticcard t WHERE t.pk.numerotarjeta = :tarjeta";

    /**
    * Indica si aun no se ha tomado la secuencia maxima almacenada
    */
    boolean indi = true;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Table tabla = pDetail.findTableByName("TTARJETAPLASTICOS");
        if (tabla != null)
        {
            Field tarjeta;
            Integer numero = 0;
            Object secuencia;
            for (Record rec : tabla.getRecords())
            {
                //valida si es que el campo secuencia es nulo
                if (rec.findFieldByName("SPLASTICO").getValue() == null
                        || ((String) rec.findFieldByName("SPLASTICO").getValue()).compareTo("") == 0)
                {
                    tarjeta = rec.findFieldByName("NUMEROTARJETA");
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("tarjeta", "" + tarjeta.getValue());
                    // Only the first empty row queries, because numero is at least 1 after the
                    // increment below. With a stored maximum of 4, two empty rows get 5 and 6;
                    // with no stored plastic, they get 1 and 2.
                    if (numero == 0)
                    {
                        UtilHB utilHB = new UtilHB();
                        utilHB.setSentence(HQL_TARJETAPLASTICO);
                        utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);
                        secuencia = utilHB.getObject();
                        // indi is an instance field that is never set back to true here, so a
                        // later call on the same instance ignores the stored maximum and numbering
                        // starts at 1.
                        if (secuencia != null && indi)
                        {
                            numero = (Integer) BeanManager.convertObject(secuencia, Integer.class);
                            indi = false;
                        }

                    }

                    numero++;
                    rec.findFieldByName("SPLASTICO").setValue(numero);
                }
            }

        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
