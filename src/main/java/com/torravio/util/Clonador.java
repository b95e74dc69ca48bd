package com.torravio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects (a request, with its fields and tables), made by writing
 * the object out and reading it back.
 */
public final class Clonador {

	private Clonador() {
	}

	/**
	 * Every object reached must be serializable, or writeObject throws; transient fields come back
	 * at their defaults.
	 */
	public static Object clonar(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes it, so the bytes are complete before they are read back.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}
}
