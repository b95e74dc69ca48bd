/*
 * Stands up local counterparts for file delivery: an SMTP server, an FTPS server and a set of PGP
 * key files. Tests call keys, smtp and ftps separately and stop the servers themselves; main runs
 * all three for a session by hand and then polls the mail server. Ports and FTP credentials come
 * from the mail and view settings read through PropertiesHandler, so each server listens where
 * those settings point.
 */
package com.torravio.debitcard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.torravio.common.properties.PropertiesHandler;

/**
 * The peers of the file delivery on this machine: GreenMail as the SMTP server and Apache
 * FtpServer as the FTPS server, on the ports of the settings, and the PGP keys. Its main starts
 * both for a run by hand: {@code DeliveryPeers <folder>} writes the keys there (pub0.asc, pub1.asc,
 * pub2.asc, and sec0.asc, the private key of pub0 under the passphrase PORDEFINIR), keeps the
 * uploads in <folder>/ftp, prints each mail received and runs until stopped.
 */
public final class DeliveryPeers {

	private DeliveryPeers() {
	}

	public static GreenMail smtp() {
		// Bound to the loopback interface on the port from the mail settings.
		GreenMail mail = new GreenMail(new ServerSetup(PropertiesHandler.getConfig("mail").getInt("mail.smtp.port"), "127.0.0.1", "smtp"));
		// Started before it is returned; the caller owns it and must stop it to free the port.
		mail.start();
		return mail;
	}

	/** An FTPS server (explicit TLS, a self-signed key made with keytool) whose user's home is the folder. */
	public static FtpServer ftps(File home) throws Exception {
		Configuration view = PropertiesHandler.getConfig("view");
		// The keystore sits outside the FTP home, in its parent folder, and is made only when
		// missing, so later calls reuse it.
		File keystore = new File(home.getParentFile(), "ftps.p12");
		if (!keystore.exists()) {
			// Runs the keytool of the running JDK to make a self-signed RSA key valid for 3650
			// days in a PKCS12 store, with its output on this console.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftps",
					"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12", "-keystore",
					keystore.getPath(), "-storepass", "tarjetas").inheritIO().start();
			// Waits so the keystore exists before the SSL configuration reads it; keytool's exit
			// status is not checked.
			keytool.waitFor();
		}
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystorePassword("tarjetas");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(view.getInt("transfer.ftp.port"));
		listener.setSslConfiguration(ssl.createSslConfiguration());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(view.getString("transfer.ftp.user"));
		user.setPassword(view.getString("transfer.ftp.password"));
		// The home directory is created before it is assigned, so the user logs in to an existing
		// folder.
		home.mkdirs();
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission is the only authority granted, and it is what allows uploads into the
		// home.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(users);
		factory.addListener("default", listener.createListener());
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/** Three public keys pub0..pub2.asc and sec0.asc, the private key of pub0 (passphrase PORDEFINIR). */
	public static void keys(File folder) throws Exception {
		folder.mkdirs();
		for (int i = 0; i < 3; i++) {
			RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
			generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 12));
			BcPGPKeyPair pair = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), new Date());
			// The same SHA-1 calculator serves as the secret key's checksum and as the digest of
			// the passphrase-based AES-256 encryptor.
			PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
			// Each key gets a user id that differs by index, is self-certified with SHA-256, and
			// has its secret part encrypted under the fixed passphrase.
			PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, "processor" + i + "@localhost", sha1, null,
					null, new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
					new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1).build("PORDEFINIR".toCharArray()));
			try (OutputStream out = new ArmoredOutputStream(new FileOutputStream(new File(folder, "pub" + i + ".asc")))) {
				key.getPublicKey().encode(out);
			}
			// Only the first pair's secret key reaches disk, so of data encrypted to all three
			// keys only key 0 can be decrypted from these files.
			if (i == 0) {
				try (OutputStream out = new ArmoredOutputStream(new FileOutputStream(new File(folder, "sec0.asc")))) {
					key.encode(out);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		// The folder argument is required; making it absolute keeps the printed location complete.
		File folder = new File(args[0]).getAbsoluteFile();
		keys(folder);
		GreenMail mail = smtp();
		ftps(new File(folder, "ftp"));
		System.out.println("SMTP and FTPS servers on localhost; keys and uploads in " + folder);
		// Polls once a second without end; seen counts the mails already printed, so each new mail
		// is printed once.
		for (int seen = 0;; Thread.sleep(1000)) {
			MimeMessage[] mails = mail.getReceivedMessages();
			for (; seen < mails.length; seen++) {
				// Each mail is expected to be multipart with the attachment as its last body part,
				// and only the first To recipient is printed.
				MimeMultipart parts = (MimeMultipart) mails[seen].getContent();
				System.out.println("Mail to " + mails[seen].getRecipients(Message.RecipientType.TO)[0] + ": "
						+ mails[seen].getSubject() + ", attached " + parts.getBodyPart(parts.getCount() - 1).getFileName());
			}
		}
	}
}
