/*
 * Three-letter status codes for a plastic card, read through getStatus. GenerateSolicitudeCard
 * uses these codes to select and update the cestatusplastico field of request rows.
 */
package com.torravio.debitcard;

public enum PlasticCardStatus
{
    ACTIVATED("ACT"),
    APPROVED("APR"),
    NORMAL("NOR"),
    SOLICITED("SOL"),
    FABRICATED("FAB"),
    STOCKADMIN("SAD"),
    RECEIVED("REC"),
    SEND("ENV"),
    BRANCH("SUC"),
    DELIVERED("ENT"),
    DELETED("ELI"),
    ANNULED("ANU"),
    FIRED("INC"),
    BLOCKEDWARM("BWR"),
    BLOCKEDDEBIT("BDB"),
    STOPHOTCARD("RHT"),
    CUSTODY("CTD"),
    ENTERED("ING"),;

    private String status;

    PlasticCardStatus(String pStatus)
    {
        status = pStatus;
    }

    public String getStatus() throws Exception
    {
        return status;
    }
}
