/*
 * Base for changes to a package structure. Subclasses implement execute; the defaults report no
 * precondition error, no move, no destination and no package.
 */
package com.miretra.foundation.layering;

/**
 * A change to a layered package structure. {@link #execute()} returns null on success or an error
 * message; {@link #getError()} tells beforehand why it cannot run.
 */
public abstract class Operation {

	public abstract String execute();

	/**
	 * Null when the operation can run, else the reason it cannot.
	 */
	public String getError() {
		return null;
	}

	/**
	 * Whether the operation moves an element.
	 */
	public boolean isMovable() {
		return false;
	}

	/**
	 * Where a moving operation puts its element.
	 */
	public Layered getDestination() {
		return null;
	}

	/**
	 * The package the operation changes.
	 */
	public PackageNode getPackage() {
		return null;
	}

	/**
	 * A name for the operation, shown to the user: the class name without "Operation".
	 */
	public String getName() {
		String n = getClass().getSimpleName();
		// A class named MoveOperation becomes "Move"; a name without the suffix is returned whole.
		return n.endsWith("Operation") ? n.substring(0, n.length() - "Operation".length()) : n;
	}
}
