/*
 * Builds and sends one MIME mail: its first part is the text, and after it comes one part per
 * attached file, in the order they were added. Every key of the "mail" settings is handed to
 * JavaMail as a session property, so sender and server come from there. The attached files are
 * deleted only when asked and only after sending has returned.
 */
package com.torravio.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;

import com.torravio.common.properties.PropertiesHandler;

/**
 * A mail to one address with a text and files attached, sent through the SMTP server of the
 * "mail" settings (their javax.mail properties: mail.smtp.host, mail.smtp.port, mail.from).
 */
public class MailSenderWithAttachments {

	private final String subject;

	private final String message;

	private final String to;

	/**
	 * Each entry holds the name shown to the reader at index 0 and the file's path on disk at
	 * index 1.
	 */
	private final List<String[]> attachments = new ArrayList<String[]>();

	private boolean deleteAttachments;

	public MailSenderWithAttachments(String subject, String message, String to) {
		this.subject = subject;
		this.message = message;
		this.to = to;
	}

	/** Whether the attached files are deleted once the mail is sent. */
	public void setDeleteAttachments(boolean deleteAttachments) {
		this.deleteAttachments = deleteAttachments;
	}

	public void addAttachment(String fileName, String path) {
		attachments.add(new String[] { fileName, path });
	}

	public void send() throws Exception {
		Configuration settings = PropertiesHandler.getConfig("mail");
		Properties properties = new Properties();
		for (Iterator<?> keys = settings.getKeys(); keys.hasNext();) {
			String key = (String) keys.next();
			properties.put(key, settings.getString(key));
		}
		MimeMessage mail = new MimeMessage(Session.getInstance(properties));
		// With no argument the sender comes from the session's properties, that is the mail.from
		// setting.
		mail.setFrom();
		// parse accepts a comma-separated list, so this text may name several recipients.
		mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		mail.setSubject(subject);
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(message);
		content.addBodyPart(text);
		for (String[] attachment : attachments) {
			MimeBodyPart part = new MimeBodyPart();
			// The file is read from its path, and the name set after it replaces the one taken
			// from the path.
			part.attachFile(attachment[1]);
			part.setFileName(attachment[0]);
			content.addBodyPart(part);
		}
		mail.setContent(content);
		Transport.send(mail);
		// When sending throws, this line is never reached and the files stay on disk.
		if (deleteAttachments) {
			for (String[] attachment : attachments) {
				new File(attachment[1]).delete();
			}
		}
	}
}
