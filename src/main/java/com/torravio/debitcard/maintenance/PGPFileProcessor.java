/*
 * Encrypts or decrypts a file with OpenPGP, set up first through the setters. encrypt resolves a
 * public key for every path in keyFile and makes each one a recipient of a single AES-256 session
 * key. It then streams the input file as literal data, through ZIP compression and encryption,
 * into the output, which is optionally armored. decrypt finds the first session key packet whose
 * key id is in the secret key ring, unlocks that key with the passphrase and unpacks the optional
 * compression layer. It then writes the literal data to the output and checks the integrity packet
 * if one is present.
 */
package com.torravio.debitcard.maintenance;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.bc.BcPGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

/**
 * Encrypts a file with OpenPGP (BouncyCastle) to each public key of the key files (paths joined by
 * ";"), or decrypts one with the private key of the key file and its passphrase.
 */
public class PGPFileProcessor {

	private String inputFile;

	private String outputFile;

	/**
	 * For encrypt, one or more public key file paths joined by ";"; for decrypt, a single secret
	 * key ring file.
	 */
	private String keyFile;

	/**
	 * Read only by decrypt, to unlock the private key; a wrong passphrase makes extractPrivateKey
	 * throw.
	 */
	private String passphrase;

	/**
	 * Used only by encrypt; decrypt detects armored or binary input by itself through
	 * getDecoderStream.
	 */
	private boolean asciiArmored;

	/**
	 * Adds an integrity packet when encrypting; decrypt checks that packet whenever the file has
	 * one, whatever this flag says.
	 */
	private boolean integrityCheck;

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void setKeyFile(String keyFile) {
		this.keyFile = keyFile;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public void setAsciiArmored(boolean asciiArmored) {
		this.asciiArmored = asciiArmored;
	}

	public void setIntegrityCheck(boolean integrityCheck) {
		this.integrityCheck = integrityCheck;
	}

	/** Writes the input file, compressed and encrypted to every key, into the output file. */
	public void encrypt() throws Exception {
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(
				SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(integrityCheck).setSecureRandom(new SecureRandom()));
		// Each path adds one recipient, so any of their private keys can decrypt the file; split
		// drops trailing empty parts, so "a.asc;" gives one key. All keys are resolved before the
		// output file is opened, so a bad key path leaves no output file behind.
		for (String path : keyFile.split(";")) {
			generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encryptionKey(path)));
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
		// The armor wraps the buffered file stream and is the outermost layer, so closing it
		// writes the armor footer before the file is closed.
		if (asciiArmored) {
			out = new ArmoredOutputStream(out);
		}
		try {
			// With a 65536-byte buffer (1 << 16) the generator writes the data in chunks, so the
			// file's length need not be known first.
			OutputStream encrypted = generator.open(out, new byte[1 << 16]);
			PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
			// The input becomes one binary literal data packet that carries the input file's name,
			// written into the compressor and so into the encrypted stream.
			PGPUtil.writeFileToLiteralData(compressor.open(encrypted), PGPLiteralData.BINARY, new java.io.File(inputFile),
					new byte[1 << 16]);
			// The inner layers close first: each close writes that layer's trailer, and the
			// encrypted layer writes its integrity packet. Closing in another order would cut the
			// packets short.
			compressor.close();
			encrypted.close();
		} finally {
			// Closes the armor layer, if any, and the file even when a step above threw.
			out.close();
		}
	}

	/** Writes the content of the encrypted input file into the output file. */
	public void decrypt() throws Exception {
		// Both streams may be armored or binary; getDecoderStream unwraps the armor when there is
		// one.
		try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(inputFile));
				InputStream keys = PGPUtil.getDecoderStream(new FileInputStream(keyFile))) {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(in);
			Object object = factory.nextObject();
			// The first object can be another packet, such as a marker, ahead of the encrypted
			// data list; in that case the list is the next object.
			PGPEncryptedDataList list = object instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) object
					: (PGPEncryptedDataList) factory.nextObject();
			BcPGPSecretKeyRingCollection secretKeys = new BcPGPSecretKeyRingCollection(keys);
			PGPPrivateKey privateKey = null;
			PGPPublicKeyEncryptedData data = null;
			// Stops at the first session key packet whose key id is in the ring, and data keeps
			// that packet. Packets for other recipients are skipped.
			for (Iterator<?> it = list.getEncryptedDataObjects(); privateKey == null && it.hasNext();) {
				data = (PGPPublicKeyEncryptedData) it.next();
				PGPSecretKey secretKey = secretKeys.getSecretKey(data.getKeyIdentifier().getKeyId());
				if (secretKey != null) {
					privateKey = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
							.build(passphrase.toCharArray()));
				}
			}
			// Also reached when the list holds no packets at all, in which case data is still
			// null.
			if (privateKey == null) {
				throw new PGPException("The file is not encrypted to the key of " + keyFile);
			}
			Object content = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)))
					.nextObject();
			// Compression is optional, because a sender may encrypt the literal data directly;
			// after this step the content must be literal data, or the cast below throws.
			if (content instanceof PGPCompressedData) {
				content = new BcPGPObjectFactory(((PGPCompressedData) content).getDataStream()).nextObject();
			}
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
				((PGPLiteralData) content).getDataStream().transferTo(out);
			}
			// verify needs the whole stream read first, so the check comes after the output is
			// written. The output file stays on disk when it fails, and packets without integrity
			// protection are accepted unchecked.
			if (data.isIntegrityProtected() && !data.verify()) {
				throw new PGPException("The integrity check of " + inputFile + " failed");
			}
		}
	}

	/** The first encryption key of the public key file. */
	private static PGPPublicKey encryptionKey(String path) throws Exception {
		// Returns the first key flagged for encryption, taking rings and keys in file order, so a
		// master key that can encrypt wins over its subkeys.
		try (InputStream in = PGPUtil.getDecoderStream(new FileInputStream(path))) {
			for (PGPPublicKeyRing ring : new BcPGPPublicKeyRingCollection(in)) {
				for (PGPPublicKey key : ring) {
					if (key.isEncryptionKey()) {
						return key;
					}
				}
			}
		}
		throw new PGPException("No encryption key in " + path);
	}
}
