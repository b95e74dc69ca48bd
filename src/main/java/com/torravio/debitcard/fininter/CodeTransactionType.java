/*
 * Maps a card transaction, keyed by terminal, type, red and an international flag, to an event
 * code and a cuenta value. Each constant holds one key combination, and getCodeTransactionType
 * scans all constants for an exact match on all four keys, returning that constant or null. The
 * constant names group rows by event, and the numbered suffixes only tell apart rows that share an
 * event.
 */
package com.torravio.debitcard.fininter;

public enum CodeTransactionType {
    /**
     * Columns match the constructor: terminal, type, red, international flag, event, cuenta. Every
     * type 4 row maps to a declined event with an empty cuenta.
     */
    LOCALDECLINED1(   "0",				 "4",					 "4",			false,"TDLOCALDECLINED",""),
    LOCALDECLINED2(   "0",				 "4",					 "6",			false,"TDLOCALDECLINED",""),
    LOCALDECLINED3(   "0",				 "4",					 "7",			false,"TDLOCALDECLINED",""),
    LOCALDECLINED4(   "1",				 "4",					 "5",			false,"TDLOCALDECLINED",""),
    REDDECLINED1(     "0",				 "4",					 "1",			false,"TDREDDECLINED",  ""),
    REDDECLINED2(     "0",				 "4",					 "2",			false,"TDREDDECLINED",  ""),
    REDDECLINED3(     "0",				 "4",					 "3",			false,"TDREDDECLINED",  ""),
    REDDECLINED4 (    "0",				 "4",					 "8",			false,"TDREDDECLINED",  ""),
    REDDECLINED5(     "1",				 "4",					 "2",			false,"TDREDDECLINED",  ""),
    REDDECLINED6(     "1",				 "4",					 "3",			false,"TDREDDECLINED",  ""),
    REDDECLINED7 (    "1",				 "4",					 "8",			false,"TDREDDECLINED",  ""),
    /**
     * Type 1 rows are queries; only the query, retirement and purchase groups have rows with the
     * international flag true, so the same terminal, type and red can belong to two constants.
     */
    LOCALQUERY1(      "0",				 "1",					 "4",			false,"TDLOCALQUERY",   ""),
    LOCALQUERY2(      "0",				 "1",					 "6",			false,"TDLOCALQUERY",   ""),
    LOCALQUERY3(      "0",				 "1",					 "7",			false,"TDLOCALQUERY",   ""),
    REDQUERY1(        "0",				 "1",					 "1",			false,"TDREDQUERY",     ""),
    REDQUERY2(        "0",				 "1",					 "2",			false,"TDREDQUERY",     ""),
    REDQUERY3(        "0",				 "1",					 "3",			false,"TDREDQUERY",     ""),
    REDQUERY4(        "0",				 "1",					 "8",			false,"TDREDQUERY",     ""),
    REDQUERY5(        "1",				 "1",					 "8",			false,"TDREDQUERY",     ""),
    /**
     * These mirror REDQUERY1 to REDQUERY5 key for key but with the flag true, and they still map
     * to TDREDQUERY, so for queries the flag does not change the event.
     */
    INTQUERY1(        "0",				 "1",					 "1",			true,"TDREDQUERY",      ""),
    INTQUERY2(        "0",				 "1",					 "2",			true,"TDREDQUERY",      ""),
    INTQUERY3(        "0",				 "1",					 "3",			true,"TDREDQUERY",      ""),
    INTQUERY4(        "0",				 "1",					 "8",			true,"TDREDQUERY",      ""),
    INTQUERY5(        "1",				 "1",					 "8",			true,"TDREDQUERY",      ""),
    /**
     * Retirement accepts types 2 and 3 alike, so both type codes reach the same event; every
     * retirement row has terminal 0.
     */
    LOCALRETIREMENT1( "0",				 "2",					 "4",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    LOCALRETIREMENT3( "0",				 "2",					 "6",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    LOCALRETIREMENT5( "0",				 "2",					 "7",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    LOCALRETIREMENT2( "0",				 "3",					 "4",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    LOCALRETIREMENT4( "0",				 "3",					 "6",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    LOCALRETIREMENT6( "0",				 "3",					 "7",			false,"TDLOCALRETIREMENT","NOSTROTD"),
    REDRETIREMENT1 (  "0",				 "2",					 "1",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT3 (  "0",				 "2",					 "2",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT5 (  "0",				 "2",					 "3",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT7 (  "0",				 "2",					 "8",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT2 (  "0",				 "3",					 "1",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT4 (  "0",				 "3",					 "2",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT6 (  "0",				 "3",					 "3",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    REDRETIREMENT8 (  "0",				 "3",					 "8",			false,"TDREDRETIREMENT",  "NOSTROTD"),
    /**
     * Example: getCodeTransactionType("0", "2", "3", true) returns INTREDRETIREMENT1 with event
     * TDINTRETIREMENT, while the same keys with false return REDRETIREMENT5 with TDREDRETIREMENT.
     */
    INTREDRETIREMENT1("0",				 "2",					 "3",			true,"TDINTRETIREMENT",  "NOSTROTD"),
    INTREDRETIREMENT2("0",				 "3",					 "3",			true,"TDINTRETIREMENT",  "NOSTROTD"),
    /**
     * Every purchase row has terminal 1 while every retirement row has terminal 0, so for types 2
     * and 3 the terminal alone picks between the two groups.
     */
    LOCALPURCHASE1 (  "1",				 "2",					 "2",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE5 (  "1",				 "2",					 "5",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE7 (  "1",				 "2",					 "8",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE3 (  "1",				 "2",					 "3",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE2 (  "1",				 "3",					 "2",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE4 (  "1",				 "3",					 "3",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE6 (  "1",				 "3",					 "5",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    LOCALPURCHASE8 (  "1",				 "3",					 "8",			false,"TDLOCALPURCHASE",  "NOSTROTD"),
    INTPURCHASE8  (   "1",				 "2",					 "3",			true,"TDINTPURCHASE",  "NOSTROTD"),
    INTPURCHASE9  (   "1",				 "3",					 "3",			true,"TDINTPURCHASE",  "NOSTROTD"),
    /**
     * Types 4, 5, 6, 7 and 9 share one pattern: terminal 0 with red 4, 6 or 7, or terminal 1 with
     * red 5, goes to the LOCAL event, and terminal 0 with red 1, 2, 3 or 8, or terminal 1 with red
     * 2, 3 or 8, goes to the RED event.
     */
    LOCALREVERT1  (   "0",				 "5",					 "4",			false,"TDLOCALREVERT",    "NOSTROTD"),
    LOCALREVERT2  (   "0",				 "5",					 "6",			false,"TDLOCALREVERT",    "NOSTROTD"),
    LOCALREVERT3  (   "0",				 "5",					 "7",			false,"TDLOCALREVERT",    "NOSTROTD"),
    LOCALREVERT4  (   "1",				 "5",					 "5",			false,"TDLOCALREVERT",    "NOSTROTD"),
    REDREVERT1(       "0",				 "5",					 "1",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT2(       "0",				 "5",					 "2",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT3(       "0",				 "5",					 "3",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT4(       "0",				 "5",					 "8",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT5(       "1",				 "5",					 "2",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT6(       "1",				 "5",					 "3",			false,"TDREDREVERT",      "NOSTROTD"),
    REDREVERT7(       "1",				 "5",					 "8",			false,"TDREDREVERT",      "NOSTROTD"),
    LOCALFIXDEBIT1(   "0",				 "6",					 "4",			false,"TDLOCALFIXDEBIT",  "NOSTROTD"),
    LOCALFIXDEBIT2(   "0",				 "6",					 "6",			false,"TDLOCALFIXDEBIT",  "NOSTROTD"),
    LOCALFIXDEBIT3(   "0",				 "6",					 "7",			false,"TDLOCALFIXDEBIT",  "NOSTROTD"),
    LOCALFIXDEBIT4(   "1",				 "6",					 "5",			false,"TDLOCALFIXDEBIT",  "NOSTROTD"),
    REDFIXDEBIT1(     "0",				 "6",					 "1",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT2(     "0",				 "6",					 "2",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT3(     "0",				 "6",					 "3",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT4(     "0",			 	 "6",					 "8",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT5(     "1",				 "6",					 "2",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT6(     "1",				 "6",					 "3",			false,"TDREDFIXDEBIT", "NOSTROTD"),
    REDFIXDEBIT7(     "1",				 "6",					 "8",			false,"TDREDFIXDEBIT", "NOSTROTD"), 
    LOCALOTHERS4(     "0",	 			 "7",					 "4",			false,"TDLOCALOTHERS",  ""), 
    LOCALOTHERS5(     "0",				 "7",					 "6",			false,"TDLOCALOTHERS",  ""), 
    LOCALOTHERS6(     "0",				 "7",					 "7",			false,"TDLOCALOTHERS",  ""),  
    LOCALOTHERS7(     "1",				 "7",					 "5",			false,"TDLOCALOTHERS",  ""),  
    REDOTHERS1(       "0",			 	 "7",					 "1",			false,"TDREDOTHERS",    ""), 
    REDOTHERS2(       "0",				 "7",					 "2",			false,"TDREDOTHERS",    ""), 
    REDOTHERS3(       "0",				 "7",					 "3",			false,"TDREDOTHERS",    ""), 
    REDOTHERS4(       "0",				 "7",					 "8",			false,"TDREDOTHERS",    ""),
    REDOTHERS5(       "1",				 "7",					 "2",			false,"TDREDOTHERS",    ""),
    REDOTHERS6(       "1",				 "7",					 "3",			false,"TDREDOTHERS",    ""),
    REDOTHERS7(       "1",				 "7",					 "8",			false,"TDREDOTHERS",    ""),
    LOCALSERVICE1(    "0",				 "9",					 "4",			false,"TDLOCALSERVICE",  "NOSTROTD"),
    LOCALSERVICE2(    "0",				 "9",					 "6",			false,"TDLOCALSERVICE",  "NOSTROTD"),
    LOCALSERVICE3(    "0",				 "9",					 "7",			false,"TDLOCALSERVICE",  "NOSTROTD"),
    LOCALSERVICE4(    "1",			 	 "9",					 "5",			false,"TDLOCALSERVICE",  "NOSTROTD"),
    REDSERVICE1(      "0",			 	 "9",					 "1",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE2(      "0",				 "9",					 "2",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE3(      "0",				 "9",					 "3",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE4(      "0",				 "9",					 "8",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE5(      "1",				 "9",					 "2",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE6(      "1",				 "9",					 "3",			false,"TDREDSERVICE",    "NOSTROTD"),
    REDSERVICE7(      "1",				 "9",					 "8",			false,"TDREDSERVICE",    "NOSTROTD"),
    /**
     * Type 8 rows all have terminal 1 and cuenta UNDEFINED, so a terminal 0 key with type 8 finds
     * no row and the lookup returns null.
     */
    LOCALAPPROPRIATIONS1(   "1",				 "8",					 "5",			false,"TDLOCALAPPROPRIATIONS",    "UNDEFINED"),
    REDAPPROPRIATIONS1(   "1",				 "8",					 "2",			false,"TDREDAPPROPRIATIONS",    "UNDEFINED"),
    REDAPPROPRIATIONS2(   "1",				 "8",					 "3",			false,"TDREDAPPROPRIATIONS",    "UNDEFINED"),
    REDAPPROPRIATIONS3(   "1",				 "8",					 "8",			false,"TDREDAPPROPRIATIONS",    "UNDEFINED");
	
    /**
     * Terminal, type and red are compared as exact strings by getCodeTransactionType; all three
     * are part of the lookup key.
     */
    private String terminal;
    private String type;
    private String red;
    /**
     * Part of the lookup key: rows differing only in this flag, such as REDQUERY1 and INTQUERY1,
     * are separate constants.
     */
    private boolean isinternacional;
    /**
     * Result value, read through getEvent once a row is found; several rows share each event.
     */
    private String event;
    /**
     * Always one of the literals empty string, NOSTROTD or UNDEFINED in the rows above, never
     * null.
     */
    private String cuenta;

    private CodeTransactionType(String terminal, String type, String red,boolean internacional,String event, String cuenta) {
        this.terminal = terminal;
        this.type = type;
        this.red = red;
        this.isinternacional = internacional;
        this.event = event;
        this.cuenta = cuenta;
    }
    

    /**
     * Scans every constant and keeps the last match; no two rows share all four keys, so at most
     * one matches and scan order does not matter. Returns null when nothing matches, for example
     * terminal "1", type "1", red "1" with false, so callers must check for null. A null terminal,
     * type or red can make compareTo throw NullPointerException.
     */
    public static CodeTransactionType getCodeTransactionType(String terminal, String type, String red,boolean internacional) {
        CodeTransactionType[] codeTransactionTypes = CodeTransactionType.values();
        CodeTransactionType pCodeTransactionType = null;
        for (CodeTransactionType transactionType : codeTransactionTypes) {
            // The && chain stops at the first differing key; the flag is compared with == as a
            // primitive.
            if ((transactionType.terminal.compareTo(terminal) == 0) && (transactionType.type.compareTo(type) == 0) && (transactionType.red.compareTo(red) == 0) && (transactionType.isinternacional == internacional)) {
                pCodeTransactionType = transactionType;
            }
        }
        return pCodeTransactionType;
    }

    public String getCuenta() {
        return cuenta;
    }
    public boolean isInternacional() {
        return isinternacional;
    }

    public String getRed() {
        return red;
    }

    /**
     * Returns the type key; the method is spelled geType, and callers must use that name.
     */
    public String geType() {
        return type;
    }
    public String getTerminal() {
        return terminal;
    }

    public String getEvent() {
        return event;
    }
}
