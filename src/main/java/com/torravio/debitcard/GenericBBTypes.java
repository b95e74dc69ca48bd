/*
 * Fixed codes used across the debit-card processing, each read through getCode. Some codes repeat:
 * ADD and PIN are both "A", and SAVINGSACCOUNT and MAXPOS are both "10". A code string therefore
 * cannot be mapped back to a single constant.
 */
package com.torravio.debitcard;

public enum GenericBBTypes
{
    DELETE("D"),
    ADD("A"),
    SAVINGSACCOUNT("10"),
    CHECKINGACCOUNT("20"),
    BLOCKEDDEBIT("62"),
    MAXATM("5"),
    MAXPOS("10"),
    CURRENCY("170"),
    BBCODE("999"),
    OK("00"),
    NEWCARDSFILE("TJ"),
    ACCOUNTSFILE("CT"),
    SEND("SND"),
    DEBITCARDACCOUNTFILE("TC"),
    CUSTOMIZINGSOLICITUDEFILE("SP"),
    VSCARD("VS"),
    TNCARD("TN"),
    CONTROLFILE("FC"),
    PROCESS("PRO"),
    GENERADE("GEN"),
    ACTION("ACTION"),
    BLANCO("BLANCO"),
    NEWLINE("\r"),
    UNDEFINED("UNDEFINED"),
    DECLINED("4"),
    NOEMPTY(" "),
    FTP("FTP"),
    PIN("A"),
    CONSQUERY("B"),
    NOSTROTD("NOSTROTD");

    private String code;

    GenericBBTypes(String code)
    {
        this.code = code;
    }

    public String getCode() throws Exception
    {
        return code;
    }
}
