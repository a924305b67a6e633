/*
 * Holds a name separator and an optional view object, both fixed at construction, and makes empty
 * root packages from them.
 */
package com.miretra.foundation.layering;

/**
 * Settings for building a layered package structure: the name separator and the view it is
 * built over.
 */
public class LayeringParameters {

	private final char separator;
	private final Object view;

	/**
	 * The view is left null.
	 */
	public LayeringParameters(char separator) {
		this(separator, null);
	}

	public LayeringParameters(char separator, Object view) {
		this.separator = separator;
		this.view = view;
	}

	public char getSeparator() {
		return separator;
	}

	public Object getView() {
		return view;
	}

	/**
	 * Makes an empty root package in a system using this separator.
	 */
	public PackageNode createRoot() {
		// Each call builds a fresh LayeringSystem from the separator, with false as its second
		// argument, so no two roots made here share a system.
		return new PackageNode(new LayeringSystem(separator, false));
	}
}
