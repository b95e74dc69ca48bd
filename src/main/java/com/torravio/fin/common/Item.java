package com.torravio.fin.common;

import com.torravio.hb.persistence.fin.Tmovement;

/**
 * A posted item of a voucher: its movement.
 */
public class Item {

	private final Tmovement movement;

	public Item(Tmovement movement) {
		// One item per written movement, in the order written.
		this.movement = movement;
	}

	public Tmovement getMovement() {
		return movement;
	}
}
