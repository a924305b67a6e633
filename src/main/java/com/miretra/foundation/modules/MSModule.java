/*
 * Holds a normalized module name, its kind and the modules it requires. It also gives static
 * helpers that show module-qualified names, where the module is the text before the first '!'.
 * MSModel and MSRequires rely on normalize so that names compare equal.
 */
package com.miretra.foundation.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * A module of a project (a jar, a Maven module, an IDE project) and the modules it requires.
 * Module names are kept in one normal form, so that names given by the user match names derived
 * from locations.
 */
public class MSModule {

	/**
	 * Separates the module from the rest of a module-qualified name, as in "lib!com.x.Y".
	 */
	public static final char MODULE_SEPARATOR = '!';

	/** Display style: the name as it stands. */
	public static final int FULL = 0;
	/** Display style: the name without its module. */
	public static final int HIDE_MODULE = 1;
	/** Display style: the module after the name, in brackets. */
	public static final int MODULE_LAST = 2;

	public final String name;
	public final String kind;
	private final List<MSRequires> requires = new ArrayList<MSRequires>();

	public MSModule(String name, String kind) {
		this.name = normalize(name);
		this.kind = kind;
	}

	/**
	 * The normal form of a module name: trimmed, with forward slashes only.
	 */
	static String normalize(String name) {
		// For example, " lib\core " becomes "lib/core", and null stays null.
		return name == null ? null : name.trim().replace('\\', '/');
	}

	public final List<MSRequires> getRequires() {
		return this.requires;
	}

	public final void addRequires(MSRequires required) {
		this.requires.add(required);
	}

	/**
	 * Shows a possibly module-qualified name in the given style (FULL, HIDE_MODULE, MODULE_LAST);
	 * a name without a module, or an unknown style, is shown as it stands.
	 */
	public static String formatForDisplay(String text, int style) {
		if (text == null) {
			return null;
		}
		// Only the first separator splits the text; any later ones stay in the name part.
		int sep = text.indexOf(MODULE_SEPARATOR);
		if (sep < 0) {
			return text;
		}
		switch (style) {
			case HIDE_MODULE:
				return text.substring(sep + 1);
			case MODULE_LAST:
				// For lib!com.x.Y, MODULE_LAST gives "com.x.Y (lib)", and HIDE_MODULE gives
				// "com.x.Y".
				return text.substring(sep + 1) + " (" + text.substring(0, sep) + ")";
			default:
				return text;
		}
	}

	/**
	 * Shows a possibly module-qualified name with the module set off by the given separator.
	 */
	public static String formatForDisplay(String text, String separator) {
		// A null separator gives the text back unchanged.
		if (text == null || separator == null) {
			return text;
		}
		int sep = text.indexOf(MODULE_SEPARATOR);
		// For example, lib!com.x.Y with the separator " / " gives "lib / com.x.Y".
		return sep < 0 ? text : text.substring(0, sep) + separator + text.substring(sep + 1);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
