/*
 * Holds the three ways implied links can be shown as fixed instances, each with an integer code
 * and a display label. forCode turns a stored code back into an instance, and UpdateEdgesOperation
 * compares these instances by identity.
 */
package com.miretra.foundation.levelizing.undo;

/**
 * How a structure map shows the links implied by others (a link from a to c where links lead from
 * a to c through other cells): all shown, the implied ones hidden unless the user locked them, or
 * all implied ones hidden (the transitive reduction).
 */
public final class TransitiveClosureOption {

	public static final TransitiveClosureOption SHOW_ALL = new TransitiveClosureOption(0, "Show all dependencies");
	public static final TransitiveClosureOption KEEP_LOCKED = new TransitiveClosureOption(1,
			"Hide implied dependencies, except locked ones");
	public static final TransitiveClosureOption HIDE_IMPLIED = new TransitiveClosureOption(2, "Hide implied dependencies");

	/** The options, indexed by their codes. */
	public static final TransitiveClosureOption[] VALUES = { SHOW_ALL, KEEP_LOCKED, HIDE_IMPLIED };

	/**
	 * The code equals the instance's index in VALUES, and forCode relies on that, so a new option
	 * must take the next index.
	 */
	public final int code;
	public final String label;

	private TransitiveClosureOption(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * The option of the given code; codes out of range show all links.
	 */
	public static TransitiveClosureOption forCode(int code) {
		// For example forCode(2) gives HIDE_IMPLIED, while -1 or 3 fall back to SHOW_ALL instead
		// of throwing, so a bad stored setting shows every link.
		return code >= 0 && code < VALUES.length ? VALUES[code] : SHOW_ALL;
	}

	@Override
	public String toString() {
		return label;
	}
}
