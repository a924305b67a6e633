/*
 * One static check that throws IllegalStateException carrying the given message when its condition
 * is false.
 */
package com.miretra.lang.cli;

/**
 * Checks of how a caller set things up before a .NET build.
 */
public final class Preconditions {

	private Preconditions() {
	}

	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalStateException(message);
		}
	}
}
