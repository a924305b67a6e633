/*
 * Delegates e-mail checks to EmailValidator and adds no rules of its own.
 */
package com.miretra.util;

/**
 * Checks of user input.
 */
public class Validation {

	public static boolean isValidEmail(String email) {
		return EmailValidator.isValid(email);
	}
}
