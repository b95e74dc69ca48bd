/*
 * Zips a comma-separated list of paths into PATHFILEZIP when the detail action is null, SEND or
 * FTP. A listed directory adds only its direct children. Files whose names end in ".zip" are
 * skipped. executeReverse does nothing.
 */
package com.torravio.debitcard.maintenance;

import com.torravio.debitcard.GenericBBTypes;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.util.IOUtils;

public class AddZipFileDebitCard extends MaintenanceCommand {
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		String action = (String) detail.findFieldByNameCreate(GenericBBTypes.ACTION.getCode()).getValue();
		// A missing action is handled the same as SEND.
		if (action == null || action.compareTo(GenericBBTypes.SEND.getCode()) == 0
				|| action.compareTo(GenericBBTypes.FTP.getCode()) == 0) {
			String files = (String) detail.findFieldByNameCreate("FILESZIP").getValue();
			String pathFileZip = (String) detail.findFieldByNameCreate("PATHFILEZIP").getValue();
			// The split does no trimming, so a space after a comma stays in the path.
			String arrayFiles[] = files.split(",");
			process(arrayFiles, pathFileZip);
		}
		return detail;
	}

	private void process(String arrayFiles[], String pathFileZip) throws IOException {
		ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(pathFileZip));
		try {
			for (String pathFile : arrayFiles) {
				File arryafile = new File(pathFile);
				if (arryafile.isDirectory()) {
					// Only one level is visited; nothing recurses into nested folders.
					for (File f : arryafile.listFiles()) {
						addZip(f, zipOutputStream);
					}
				} else {
					addZip(arryafile, zipOutputStream);
				}
			}
		} finally {
			// The archive is closed even when adding fails, leaving a partial zip at pathFileZip.
			zipOutputStream.close();
		}
	}

	private void addZip(File f, ZipOutputStream zipOutputStream) throws IOException {
		// files that are already zip archives are skipped
		if (!f.getName().matches(".*\\.zip")) {
			// Entries use the bare file name, so two files with the same name from different
			// folders make putNextEntry throw a ZipException.
			ZipEntry entry = new ZipEntry(f.getName());
			InputStream inputStream = new FileInputStream(f);
			try {
				zipOutputStream.putNextEntry(entry);
				IOUtils.copy(inputStream, zipOutputStream);
			} finally {
				inputStream.close();
			}
		}
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
