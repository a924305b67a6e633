/*
 * A checked exception, so every method that throws it must declare it.
 */
package com.miretra.assemblies.seaview.headless;

/**
 * Thrown by a headless check whose result fails the build (for example architecture violations).
 */
public class S101HeadlessException extends Exception {

	private static final long serialVersionUID = 1L;

	public S101HeadlessException(String message) {
		super(message);
	}
}
