package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * The request that the current thread runs.
 */
public final class RequestData {

	private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

	private RequestData() {
	}

	/**
	 * Null until setDetail runs on this thread; a value stays until it is replaced.
	 */
	public static Detail getDetail() {
		return DETAIL.get();
	}

	public static void setDetail(Detail detail) {
		DETAIL.set(detail);
	}
}
