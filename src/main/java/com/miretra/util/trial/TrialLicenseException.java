/*
 * Checked exception carrying only a message, for trial licence failures.
 */
package com.miretra.util.trial;

/**
 * A trial licence that may not or cannot be made.
 */
public class TrialLicenseException extends Exception {

	public TrialLicenseException(String message) {
		super(message);
	}
}
