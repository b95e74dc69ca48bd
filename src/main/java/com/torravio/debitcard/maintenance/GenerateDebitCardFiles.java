/*
 * Maintenance command that starts the requested debit-card file generations. executeNormal reads
 * the ACTION field, upper-cases it and checks five file types in a fixed order. It starts one
 * GenerateDebitCardFileThread for each match and returns without waiting for the threads; the
 * reverse step does nothing.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.debitcard.GenericBBTypes;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class GenerateDebitCardFiles extends MaintenanceCommand {

   private static final String ALL = "ALL";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // A null ACTION value makes toUpperCase throw before any thread starts.
        String fileGen = (String) pDetail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
        fileGen = fileGen.toUpperCase();
        // If a thread constructor throws because its file is in process or already generated, the
        // types later in this sequence are not started, while threads already started keep
        // running.
        genSolicitudeVSCard(pDetail, fileGen);
        genNewCardFiles(pDetail, fileGen);
        genAccountsFile(pDetail, fileGen);
        genDebitCardAccountFile(pDetail, fileGen);
        genCustomizingSolicitudeFile(pDetail, fileGen);
        return pDetail;
    }

    private void genSolicitudeVSCard(Detail pDetail, String fileGen) throws Exception {
        // Matching is by substring, so a value with several type codes selects each of them, and
        // ALL anywhere selects all five.
        if (fileGen.indexOf(ALL) >= 0 || fileGen.indexOf(GenericBBTypes.VSCARD.getCode()) >= 0) {
            GenerateDebitCardFileThread callSolicitudeVSCard = new GenerateDebitCardFileThread(pDetail, GenericBBTypes.VSCARD.getCode());
            callSolicitudeVSCard.start();
        }
    }

    private void genNewCardFiles(Detail pDetail, String fileGen) throws Exception {
        if (fileGen.indexOf(ALL) >= 0 || fileGen.indexOf(GenericBBTypes.NEWCARDSFILE.getCode()) >= 0) {
            GenerateDebitCardFileThread callNewCardFiles = new GenerateDebitCardFileThread(pDetail, GenericBBTypes.NEWCARDSFILE.getCode());
            callNewCardFiles.start();
        }
    }

    private void genAccountsFile(Detail pDetail, String fileGen) throws Exception {
        if (fileGen.indexOf(ALL) >= 0 || fileGen.indexOf(GenericBBTypes.ACCOUNTSFILE.getCode()) >= 0) {
            GenerateDebitCardFileThread callAccountsFile = new GenerateDebitCardFileThread(pDetail, GenericBBTypes.ACCOUNTSFILE.getCode());
            callAccountsFile.start();
        }
    }

    private void genDebitCardAccountFile(Detail pDetail, String fileGen) throws Exception {
        if (fileGen.indexOf(ALL) >= 0 || fileGen.indexOf(GenericBBTypes.DEBITCARDACCOUNTFILE.getCode()) >= 0) {
            GenerateDebitCardFileThread callDebitCardAccountFile = new GenerateDebitCardFileThread(pDetail,
                    GenericBBTypes.DEBITCARDACCOUNTFILE.getCode());
            callDebitCardAccountFile.start();
        }
    }

    private void genCustomizingSolicitudeFile(Detail pDetail, String fileGen) throws Exception {
        if (fileGen.indexOf(ALL) >= 0 || fileGen.indexOf(GenericBBTypes.CUSTOMIZINGSOLICITUDEFILE.getCode()) >= 0) {
            GenerateDebitCardFileThread callCustomizingSolicitudeFile = new GenerateDebitCardFileThread(pDetail,
                    GenericBBTypes.CUSTOMIZINGSOLICITUDEFILE.getCode());
            callCustomizingSolicitudeFile.start();
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Nothing is undone, so files and logs made by the threads stay in place.
        return pDetail;
    }


}
