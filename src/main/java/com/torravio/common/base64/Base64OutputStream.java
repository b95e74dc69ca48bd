package com.torravio.common.base64;

import java.util.Base64;

/**
 * Writes bytes as Base64 text, over the JDK's encoder.
 */
public final class Base64OutputStream {

	private Base64OutputStream() {
	}

	public static String codificar(byte[] pContenido) {
		// One line with no breaks, which the MIME decoder reads back.
		return Base64.getEncoder().encodeToString(pContenido);
	}
}
