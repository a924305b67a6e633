/*
 * A checked exception that carries only a message and no cause.
 */
package com.miretra.util.i;

/**
 * An XML element that cannot be read as what it should describe.
 */
public class c extends Exception {

	public c(String message) {
		super(message);
	}
}
