package com.torravio.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files and streams.
 */
public final class FileHelper {

	private FileHelper() {
	}

	/** The whole text of the stream (a CLOB's ASCII stream, for instance). */
	public static String readStream(InputStream stream) throws IOException {
		// The whole stream is held in memory and read as UTF-8; closing it is the caller's task.
		return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
	}
}
