/*
 * Single-method contract: process a Detail and return the resulting Detail.
 */
package com.torravio.debitcard;

import com.torravio.dto.management.Detail;

public interface FilesBBAbstract {
	public Detail process(Detail detail) throws Exception;
}
