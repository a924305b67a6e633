/*
 * An unchecked exception that carries the message saying why the licence stops the program.
 */
package com.miretra.license;

/**
 * Thrown when the licence does not allow the program to go on; the GUI answers it with the
 * licence dialog and exits.
 */
public class LicenseException extends RuntimeException {

	public LicenseException(String message) {
		super(message);
	}
}
