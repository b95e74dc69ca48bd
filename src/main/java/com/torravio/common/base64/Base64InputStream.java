package com.torravio.common.base64;

import java.util.Base64;

/**
 * Reads Base64 text back into its bytes, over the JDK's decoder.
 */
public final class Base64InputStream {

	private Base64InputStream() {
	}

	public static byte[] decodificar(String pContenido) {
		// The MIME decoder skips line breaks and other characters outside the alphabet.
		return Base64.getMimeDecoder().decode(pContenido);
	}
}
