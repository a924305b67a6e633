/*
 * Chooses one of four icon keys for a link once, at construction, so the key does not follow later
 * changes to the link. isEnabled reads a system property on every call.
 */
package com.miretra.foundation.linkicons;

import com.miretra.foundation.layering.runtime.LockableLink;

/**
 * Picks the icon drawn on a dependency link of a layering diagram: a link carrying violations
 * gets the violation icon, a suppressed one the suppressed icon, a strict one the strict icon.
 * The icons can be switched off with -Dlinkicons.enabled=false.
 */
public class LinkIconMapper {

	private static final String IMAGE_SOURCE = "/images/links/";

	private final String iconKey;

	public LinkIconMapper(LockableLink link) {
		// The checks run in order of priority: a suppressed link with violations still gets the
		// violation icon, and a strict link that is suppressed gets the suppressed one.
		if (link.getViolationCount() > 0) {
			this.iconKey = "link-violation";
		} else if (link.isSuppressed()) {
			this.iconKey = "link-suppressed";
		} else if (link.isStrict()) {
			this.iconKey = "link-strict";
		} else {
			this.iconKey = "link";
		}
	}

	public final String getIconKey() {
		return this.iconKey;
	}

	/**
	 * The resource folder holding the link icons.
	 */
	public static String getImageSource() {
		return IMAGE_SOURCE;
	}

	public static boolean isEnabled() {
		// Any value other than "false", in any letter case, leaves icons on, and so does an unset
		// property.
		return !"false".equalsIgnoreCase(System.getProperty("linkicons.enabled"));
	}
}
