/*
 * Uploads local files to an FTPS server when the request's action field holds the FTP action code.
 * executeNormal reads the server, user, password, port, mode, implicit flag, TLS protocol and
 * remote folder from the "view" configuration. It takes the ';'-separated local paths from the
 * PATHFTP field and hands them to sendFiles, which opens a fresh connection for each file. The
 * reverse path changes nothing.
 */
package com.torravio.debitcard;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class DebitCardFTPSender extends MaintenanceCommand {
	@Override
		public Detail executeNormal(Detail detail) throws Exception {

		// Envio de archivos por FTPS
		String action = (String) detail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
		// Any other action leaves the detail untouched; the action field must not be null.
		if (action.compareTo(GenericBBTypes.FTP.getCode()) == 0) {
			Configuration cfg = PropertiesHandler.getConfig("view");
			String server = cfg.getString("transfer.ftp.host");
			String user = cfg.getString("transfer.ftp.user");
			String pass = cfg.getString("transfer.ftp.password");
			int port = cfg.getInt("transfer.ftp.port");
			String mode = cfg.getString("transfer.ftp.mode");
			boolean isImplicit = cfg.getBoolean("transfer.ftp.isImplicit");
			String protocol = cfg.getString("transfer.ftp.protocol");
			String localPath = obtainParameter(detail, "PATHFTP");
			String remotePath = cfg.getString("transfer.ftp.remotepath");
			sendFiles(server, user, pass, localPath, remotePath, port, protocol, mode, isImplicit);
		}
		
		return detail;
	}
	
	/*
	 * Obtiene el parametro de ubicacion de archivos
	 */
	private String obtainParameter(Detail detail, String parameter) throws Exception {
		// Returns the field's text, or the NOEMPTY code when the field value is null.
		return detail.findFieldByNameCreate(parameter).getValue() != null ? (String) detail
				.findFieldByNameCreate(parameter).getValue() : GenericBBTypes.NOEMPTY.getCode();

	}

	/*
	 * Envia los archivos separados por ';' al servidor remoto
	 */
	private void sendFiles(String server, String user, String pass, String localPath, String remotePath, int port, String protocol, String mode, boolean isImplicit)
			throws Exception {
		// Example: "/out/a.txt;/out/b.txt" gives two uploads named remotePath+"a.txt" and
		// remotePath+"b.txt". A failure on one file throws and skips the rest.
		String[] pathFiles = localPath.split(";");
		for (String pathfile : pathFiles) {
			File fichero = new File(pathfile);
			InputStream inp = new FileInputStream(fichero);
			FTPSClient ftps = new FTPSClient(protocol, isImplicit);
			try {
				if (ftps.isConnected()) {
					ftps.disconnect();
				}
				ftps.connect(server, port);
				int reply = ftps.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftps.disconnect();
					throw new TorravioException("TDD010", "EL SERVIDOR FTPS {0} RECHAZO LA CONEXION", new Object[] { server });
				}
				// Only the exact mode "i" switches to binary transfer; other values keep the
				// client's default type.
				if (mode.compareTo("i") == 0) {
					ftps.setFileType(FTP.BINARY_FILE_TYPE, FTP.BINARY_FILE_TYPE);
					ftps.setFileTransferMode(FTP.BINARY_FILE_TYPE);
					ftps.type(FTP.BINARY_FILE_TYPE, FTP.BINARY_FILE_TYPE);
				}
				ftps.enterLocalPassiveMode();
				ftps.enterRemotePassiveMode();
				if (!ftps.login(user, pass)) {
					throw new TorravioException("TDD010", "EL SERVIDOR FTPS {0} RECHAZO EL USUARIO {1}", new Object[] { server, user });
				}
				// PBSZ 0 then PROT P ask for a protected data channel; they follow login and
				// precede the transfer.
				ftps.execPBSZ(0);
				ftps.execPROT("P");
				ftps.setBufferSize((int) fichero.length() + 100);
				// Plain concatenation, so remotePath must end with the separator.
				if (!ftps.storeFile(remotePath.concat(fichero.getName()), inp)) {
					throw new TorravioException("TDD010", "NO SE PUDO ENVIAR EL ARCHIVO {0} AL SERVIDOR FTPS {1}", new Object[] { fichero.getName(), server });
				}
				ftps.logout();
			} finally {
				// Runs on success and on every throw, closing the stream and any open connection.
				inp.close();
				if (ftps.isConnected()) {
					ftps.disconnect();
				}
			}
		}
	}


	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}


}
