/*
 * Matches the whole string against one precompiled pattern; null is rejected before any matching.
 */
package com.miretra.util;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: local part, '@', and a domain with at least one dot.
 */
public class EmailValidator {

	/**
	 * Each domain label must start and end with a letter or digit, and at least one dotted label
	 * must follow the first.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+$");

	public static boolean isValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
