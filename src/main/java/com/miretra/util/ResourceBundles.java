/*
 * Loads a named bundle from the owner class's package using that class's loader and the default
 * locale, or an empty bundle when none exists.
 */
package com.miretra.util;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loading of the text bundle that sits beside a class (same package).
 */
public class ResourceBundles {

	/** The bundle, or an empty one when the class has none. */
	public static ResourceBundle load(Class<?> owner, String name) {
		// A class in the unnamed package gives no prefix, so the bare name is looked up.
		String pkg = owner.getPackage() != null ? owner.getPackage().getName() + "." : "";
		try {
			return ResourceBundle.getBundle(pkg + name, java.util.Locale.getDefault(), owner.getClassLoader());
		} catch (MissingResourceException e) {
			// The empty bundle has no keys, so any lookup in it throws MissingResourceException.
			return new ListResourceBundle() {
				@Override
				protected Object[][] getContents() {
					return new Object[0][];
				}
			};
		}
	}
}
