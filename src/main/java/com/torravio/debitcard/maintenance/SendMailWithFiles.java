/*
 * Sends the same subject, message and set of files to each configured recipient, then records one
 * delivery row in the report log. executeNormal acts only when the action field is absent or
 * equals the send code. It reads the file paths, log name, subject and message from the detail,
 * resolves the recipient list from the command parameter, and mails each recipient. It then calls
 * registerSendMail with the time captured before the first send. If any send throws, the exception
 * leaves executeNormal before the log row is written.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MailSenderWithAttachments;
import com.torravio.debitcard.GenericBBTypes;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.rep.Tlogreports;
import com.torravio.hb.persistence.rep.TlogreportsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a mail with the configured files attached and logs the delivery
 */
public class SendMailWithFiles extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        String action = (String) pDetail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
        // A missing action is treated the same as an explicit send, so callers that never set the
        // field still trigger delivery.
        if (action == null || action.compareTo(GenericBBTypes.SEND.getCode()) == 0) {
            
            String pathfiles = obtainParameter(pDetail, "PATHMAIL"); 
            String nameSendLog = obtainParameter(pDetail, "NAMESENDLOG");
            String subject = obtainParameter(pDetail, "SUBJECTMAIL"); 
            String message = obtainParameter(pDetail, "MESSAGEMAIL"); 
            // PATHMAIL holds several paths separated by semicolons; for example "a.txt;b.pdf"
            // gives two attachments on every mail.
            String []pathFiles = pathfiles.split(";");
            // Taken before any mail goes out, so the logged start time covers the whole delivery
            // loop.
            Timestamp start = ApplicationDates.getDBTimestamp();
            List<String> mailsto = obtainMailTo(pDetail.getCompany());
            for (String mailto : mailsto) {
                MailSenderWithAttachments mswa = new MailSenderWithAttachments(subject, message, mailto);
                mswa.setDeleteAttachments(false);                
                for (String pathfile : pathFiles) {
                    File file = new File(pathfile);                    
                    mswa.addAttachment(file.getName(),file.getAbsolutePath());
                }
                mswa.send();
            }
            registerSendMail(pDetail, nameSendLog, start);
        }
        return pDetail;
    }

    private void registerSendMail(Detail pDetail, String nameSendLog, Timestamp start) throws Exception {
        TlogreportsKey tlpPk = new TlogreportsKey();
        tlpPk.setCpersona_compania(pDetail.getCompany());
        tlpPk.setCsubsistema(pDetail.getSubsystem());
        tlpPk.setCtransaccion(pDetail.getTransaction());
        // The process date in the key is a fresh database timestamp, so runs at different moments
        // get distinct keys.
        tlpPk.setFproceso(ApplicationDates.getDBTimestamp());
        tlpPk.setVersiontransaccion(pDetail.getVersion());
        Tlogreports tlogreports = new Tlogreports();
        tlogreports.setCusuario(pDetail.getUser());
        tlogreports.setEstatus(GenericBBTypes.SEND.getCode());
        tlogreports.setHorafin(ApplicationDates.getDBTimestamp());
        tlogreports.setFcontable(pDetail.getAccountingDate());
        tlogreports.setHorainicio(start);
        // The stored name wraps the log name; with NAMESENDLOG "daily" it becomes
        // "(SEND)daily(16)".
        tlogreports.setNombrearchivo("(SEND)".concat(nameSendLog)
                                             .concat("(16)"));
        tlogreports.setPk(tlpPk);
        Helper.saveOrUpdate(tlogreports);
    }

    private String obtainParameter(Detail detail, String parameter) throws Exception {
        // Falls back to the NOEMPTY code when the field has no value, so the split and the mail
        // calls never receive null.
        return detail.findFieldByNameCreate(parameter).getValue() != null ? (String)detail.findFieldByNameCreate(parameter).getValue() : GenericBBTypes.NOEMPTY.getCode();
    }


    private List<String> obtainMailTo(Integer company) throws Exception {
        // Each semicolon-separated token of the command parameter is a parameter name looked up
        // for the company; "P1;P2" yields two addresses and so two separate mails.
        String parameters []= getParameter().split(";");
        List<String> mailto = new ArrayList<>();
        for (String parameter : parameters) {
            mailto.add(ParameterHelper.getInstance().obtainParameterText(parameter, company));
        }
        return mailto;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
