/*
 * Names a kind of view: an explicit name wins; otherwise the class's simple name is used without a
 * trailing "ViewInfo".
 */
package com.miretra.foundation.hiView;

/**
 * Describes a kind of view. Its name is taken from the class name without the "ViewInfo"
 * ending ("JavaViewInfo" gives "Java") unless given.
 */
public class ViewInfo {

	private final String name;

	public ViewInfo() {
		this(null);
	}

	public ViewInfo(String name) {
		this.name = name;
	}

	public String getName() {
		if (name != null) {
			return name;
		}
		String simple = getClass().getSimpleName();
		// The length check keeps a class named exactly "ViewInfo" from yielding an empty name; it
		// stays "ViewInfo".
		return simple.endsWith("ViewInfo") && simple.length() > 8 ? simple.substring(0, simple.length() - 8) : simple;
	}

	@Override
	public String toString() {
		return getName();
	}
}
