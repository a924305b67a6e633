/*
 * Static assertions: isTrue throws IllegalStateException with the given message, or "check failed"
 * when none is given, whenever the condition is false.
 */
package com.miretra.lang.cli;

/**
 * Checks of the .NET parser's assumptions; a failed check is a programming error.
 */
public final class Check {

	private Check() {
	}

	public static void isTrue(boolean condition) {
		isTrue(condition, "check failed");
	}

	public static void isTrue(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
