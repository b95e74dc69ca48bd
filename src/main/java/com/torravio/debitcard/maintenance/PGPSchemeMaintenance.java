/*
 * Encrypts or decrypts a file with PGP as a maintenance step, chosen by the TYPEPGP field and only
 * when the ACTION field is absent, SEND or FTP. Key paths come from company parameters and the
 * decryption passphrase from the debitcard configuration; both paths build their processor through
 * one shared helper.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PGPSchemeMaintenance extends MaintenanceCommand {
    private static final String TYPEPGP = "TYPEPGP";
    private static final String ENCRYPT = "ENCRYPT";
    private static final String DECRYPT = "DECRYPT";
    private static final String PASSPHRASE = "pgp.passphrase";
    
    public Detail executeNormal(Detail detail) throws Exception {
        String action = (String) detail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
        // Any other action leaves the file untouched and returns the detail as is.
        if (action == null
                || (action.compareTo(GenericBBTypes.SEND.getCode()) == 0 || action
                .compareTo(GenericBBTypes.FTP.getCode()) == 0)) {
            String type = (String) detail.findFieldByNameCreate(TYPEPGP)
                    .getValue();
            String file = (String) detail.findFieldByNameCreate(
                    "PATHFILEPGP").getValue();
           
            // TYPEPGP must hold a value; a type other than ENCRYPT or DECRYPT does nothing.
            if (type.compareTo(ENCRYPT) == 0){
                processEncrypt(detail, file);
            }else
                if (type.compareTo(DECRYPT) == 0){
                    processDecrypt(detail, file);
                }
        }
        return detail;
    }

    private void processEncrypt(Detail detail, String file) throws Exception {
        String pathPublicKey = ParameterHelper.getInstance().obtainParameterText("PUBLICPGPKEY",detail.getCompany());
        String pathPublicKey1 = ParameterHelper.getInstance().obtainParameterText("PUBLICPGPKEY1",detail.getCompany());
        String pathPublicKey2 = ParameterHelper.getInstance().obtainParameterText("PUBLICPGPKEY2",detail.getCompany());
        // Three key paths are joined with ";" into one key string, so the file is encrypted for
        // all three public keys.
        String pathKeys=pathPublicKey.concat(";").concat(pathPublicKey1).concat(";").concat(pathPublicKey2);
        PGPFileProcessor pgpUtil = getPGPFileProcessor(file, pathKeys, "");
        pgpUtil.encrypt();
    }

    private PGPFileProcessor getPGPFileProcessor(String file, String key,
            String suffix) {
        PGPFileProcessor pgpUtil = new PGPFileProcessor();
        pgpUtil.setAsciiArmored(true);
        pgpUtil.setInputFile(file);
        pgpUtil.setKeyFile(key);
        pgpUtil.setIntegrityCheck(false);
        // The output name is the input plus ".PGP" plus the suffix; callers here pass "", so
        // "/data/out.txt" becomes "/data/out.txt.PGP".
        pgpUtil.setOutputFile(file.concat(".PGP").concat(suffix));
        
        return pgpUtil;
    }

    private void processDecrypt(Detail detail, String file) throws Exception {
        String pathPrivateKey = ParameterHelper.getInstance().obtainParameterText("PRIVATEPGPKEY",detail.getCompany());
        PGPFileProcessor pgpUtil = getPGPFileProcessor(file, pathPrivateKey, "");
        // Decryption needs the private key's passphrase, read from the debitcard configuration
        // under pgp.passphrase.
        pgpUtil.setPassphrase(PropertiesHandler.getConfig("debitcard").getString(PASSPHRASE));
        pgpUtil.decrypt();
    }

    /**
     * Reversal has nothing to undo and returns the detail unchanged.
     */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
