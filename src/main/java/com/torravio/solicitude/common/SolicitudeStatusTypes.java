package com.torravio.solicitude.common;

/**
 * The statuses of a request (TSOLICITUD.CESTATUSSOLICITUD), by code.
 */
public enum SolicitudeStatusTypes {

	APPROVED("APR");

	private final String status;

	SolicitudeStatusTypes(String status) {
		this.status = status;
	}

	/**
	 * The code kept in the status column, such as APR.
	 */
	public String getStatus() {
		return status;
	}
}
