/*
 * Holds fixed string codes, each constant wrapping one numeric text such as "420" or "3", which
 * getCode returns unchanged.
 */
package com.torravio.debitcard.fininter;

public enum StandInBBTypes {
    
    CAUSALQUERY30("30"),
    CAUSALQUERY31("31"),
    CAUSALQUERY32("32"),
    ANNULATEDPOS20("20"),
    REVERTCODE420("420"),
    REVERTCODE421("421"),
    NOTIFICATION200("200"),
    NOTIFICATION201("201"),
    NOTIFICATION220("220"),
    NOTIFICATION221("221"),
    INTERNATIONALCHANNEL("3");

    private String code;

    private StandInBBTypes(String code) {
        this.code = code;
    }

    public String getCode() throws Exception {
        return this.code;
    }
}
