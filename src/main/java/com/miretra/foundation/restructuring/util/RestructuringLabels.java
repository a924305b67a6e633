/*
 * Holds label constants; the private constructor keeps the class from being instantiated.
 */
package com.miretra.foundation.restructuring.util;

/**
 * The labels of the codemap restructuring commands.
 */
public final class RestructuringLabels {

	public static final String AUTO_STRUCTURE = "Auto-structure";

	private RestructuringLabels() {
	}
}
