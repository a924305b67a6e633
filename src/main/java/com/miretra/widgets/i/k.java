/*
 * Wraps the shared version parser so a parsed version comes back as this subtype, with its four
 * parts copied into a new instance.
 */
package com.miretra.widgets.i;

import com.miretra.util.Version;

/**
 * A version number read from text, as a flavor repository lists it.
 */
public class k extends Version {

	public k(String major, String minor, String build, String qualifier) {
		super(major, minor, build, qualifier);
	}

	/**
	 * Parses a dotted version such as "5.0.1234"; a lenient parse reads a part without digits as 0,
	 * a strict one rejects it.
	 */
	public static k a(String text, boolean lenient) {
		// Lenient or strict parsing is left to Version.parse; the parts it returns are then
		// rebuilt as k.
		Version v = Version.parse(text, lenient);
		return new k(v.getMajor(), v.getMinor(), v.getBuild(), v.getQualifier());
	}
}
