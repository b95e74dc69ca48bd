/*
 * Sums debit and credit amounts from a statistics file with the .EST extension in a fixed
 * directory. It stores the two totals in the detail as TOTALDEBITO and TOTALCREDITO. executeNormal
 * gets the path from getFile and reads the file line by line. It converts the amount part of each
 * line from comma-decimal text into a BigDecimal and adds it to one of the two totals, chosen by
 * markers in the line.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Lee el archivo estadistico (.EST) y totaliza los valores de debito y credito
 */ 
public class StatisticalReport extends MaintenanceCommand {
        
    private static final String HQL_DEBITMOVEMENTS = "Select sum(o.valormonedacuenta) from Tmovements o where o.csubsistema='04' and o.ctransaccion='6145' and fhasta=:fhasta and " +
            "o.cpersoncompania=:cpersona_compania and o.reverso='0'";
    private static final String HQL_CREDITMOVEMENTS = "Select sum(o.valormonedacuenta) from Tmovements o where o.csubsistema='04' and o.ctransaccion='6145' and fhasta=:fhasta and " +
            "o.cpersoncompania=:cpersona_compania and o.reverso='0'";
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        File file = new File(getFile());
        FileInputStream inputStream= new FileInputStream(file);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream));
        BigDecimal totalDebito = BigDecimal.ZERO;
        BigDecimal totalCredito = BigDecimal.ZERO;
        BigDecimal value;
        String linea = null;
        String valor;
        try {
            while ((linea = reader.readLine()) != null) {
                // The amount starts at character 27; a shorter line yields an empty string, which
                // fails the pattern below and is skipped.
                valor = StringUtils.substring(linea, 27);
                // Spaces and thousands dots are removed and the decimal comma becomes a dot, so "
                // 1.234,56" ends as "1234.56".
                valor = valor.replaceAll(" ","");
                valor = valor.replaceAll("\\.","");
                valor = valor.replaceAll(",",".");
                // Only values that contain a decimal point after conversion are counted, so an
                // amount written without a comma is ignored.
                Pattern p = Pattern.compile("([0-9]*)\\.([0-9]*)");
                Matcher m = p.matcher(valor);            
                if (m.matches()) {
                    value = new BigDecimal(valor);            
                    // A line containing "Deb" or "MOV" anywhere counts as debit; every other
                    // matching line counts as credit.
                    if (linea.contains("Deb") || linea.contains("MOV")) {
                        totalDebito = totalDebito.add(value);
                    } else {
                        totalCredito = totalCredito.add(value);
                    }
                }
            }
        } finally {
            reader.close();
        }
        pDetail.findFieldByNameCreate("TOTALDEBITO").setValue(totalDebito);
        pDetail.findFieldByNameCreate("TOTALCREDITO").setValue(totalCredito);
        return pDetail;
    }
    
    
    private String getFile() throws Exception {
        String fileName = "";
        String path = "/TorraVio/uci";
        File f = new File(path);
        String [] fList = f.list();
        // If several names end in .EST, the last one returned by the listing is used.
        for (String name : fList) {
            if (name.endsWith(".EST"))
                fileName = name;
        }
        return path + "/" + fileName;
    }


    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
