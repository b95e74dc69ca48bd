/*
 * Maps a renewal frequency code to a length in days, from 0 for VENCIMIENTO up to 4380 for
 * DOCEANUAL.
 */
package com.torravio.debitcard.batch.auxiliar;

public enum Frecuences {
   
   VENCIMIENTO(0, 0),
    DIARIO(1, 1),
    SEMANAL(2, 7),
    BISEMANAL(3, 14),
    QUINCENAL(4, 15),
    MENSUAL(5, 30),
    TRIMESTRAL(6, 90),
    SEMESTRAL(7, 180),
    ANUAL(8, 365),
    BIANUAL(9, 730),
    BIMENSUAL(10, 60),
    CUATRIMESTRAL(11, 120),
    LUSTRO(12, 1825),
    DECADA(13, 3650),
    DOCEANUAL(14, 4380);

      private Integer code;
    /**
     * Length in days. Months count as 30 days and years as 365, so BIANUAL is 730.
     */
    private Integer frecuence;

    Frecuences(Integer pCode, Integer pFrecuence) {
        this.code = pCode;
        this.frecuence = pFrecuence;
    }

    /**
     * Scans all constants and returns the one whose code equals pCode; for example, 5 gives
     * MENSUAL with 30 days. Returns null when no code matches.
     */
    public static Frecuences getFrecuences(Integer pCode) throws Exception {
        Frecuences[] frecuences = Frecuences.values();
        Frecuences result = null;
        for (Frecuences value : frecuences) {
            if (value.code.compareTo(pCode) == 0) {
                result = value;
            }
        }
        return result;
    }

    public Integer getFrecuence() throws Exception {
        return frecuence;
    }

    public Integer getCode() throws Exception {
        return code;
    } 
}
