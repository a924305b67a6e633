/*
 * Holds a three-part version as strings plus an optional qualifier, built directly or by parse.
 * compareTo reads each part as an int through toInt, then compares the qualifiers, and equals
 * follows compareTo. Parts are kept as written, so toString gives back 1.8.0_292, and 1.08.0
 * equals 1.8.0. hashCode leaves the qualifier out, which still gives equal versions equal hashes.
 */
package com.miretra.util;

/**
 * A product or runtime version: major, minor and build numbers with an optional qualifier
 * (the text that follows the digits of the last part, e.g. "b" in 5.0.123b or "_292" in 1.8.0_292).
 * Versions order numerically part by part; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

	private final String major;
	private final String minor;
	private final String build;
	private final String qualifier;

	public Version(String major, String minor, String build) {
		this(major, minor, build, null);
	}

	public Version(String major, String minor, String build, String qualifier) {
		// A null part becomes "0" and an empty qualifier becomes null, so compareTo never meets a
		// null part.
		this.major = major != null ? major : "0";
		this.minor = minor != null ? minor : "0";
		this.build = build != null ? build : "0";
		this.qualifier = qualifier != null && qualifier.length() > 0 ? qualifier : null;
	}

	/**
	 * Parses a dotted version such as "5.0.1234", "1.8.0_292" or "17.0.2". Text after the digits of a
	 * part ends the number and becomes the qualifier. A lenient parse reads a part without digits as 0;
	 * a strict one rejects it.
	 */
	public static Version parse(String text, boolean lenient) {
		if (text == null)
			throw new IllegalArgumentException("No version text");
		String[] parts = text.trim().split("\\.");
		String[] numbers = { "0", "0", "0" };
		String qualifier = null;
		for (int i = 0; i < parts.length && i < 3 && qualifier == null; i++) {
			String part = parts[i];
			int end = 0;
			while (end < part.length() && Character.isDigit(part.charAt(end)))
				end++;
			if (end == 0) {
				if (!lenient)
					throw new IllegalArgumentException("Not a version: " + text);
				continue;
			}
			numbers[i] = part.substring(0, end);
			// Digits followed by other text end the parse. The rest of this part and every later
			// part, rejoined with dots, become the qualifier: "1.8.0_292" gives build "0" and
			// qualifier "_292", and "5b.1.2" gives 5.0.0 with qualifier "b.1.2".
			if (end < part.length()) {
				StringBuilder rest = new StringBuilder(part.substring(end));
				for (int j = i + 1; j < parts.length; j++)
					rest.append('.').append(parts[j]);
				qualifier = rest.toString();
			}
		}
		return new Version(numbers[0], numbers[1], numbers[2], qualifier);
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	/** The build part as written. */
	public String getBuild() {
		return build;
	}

	/** The build part as a number (0 when it is not one). */
	public int getBuildNumber() {
		return toInt(build);
	}

	/** Text following the build number, or null. */
	public String getQualifier() {
		return qualifier;
	}

	public String getBuildSuffix() {
		return qualifier;
	}

	/** The release number "major.minor". */
	public String getNumber() {
		return major + "." + minor;
	}

	public String getLabel() {
		return getNumber();
	}

	@Override
	public int compareTo(Version other) {
		int c = Integer.compare(toInt(major), toInt(other.major));
		if (c == 0)
			c = Integer.compare(toInt(minor), toInt(other.minor));
		if (c == 0)
			c = Integer.compare(toInt(build), toInt(other.build));
		// With equal numbers, no qualifier sorts before any qualifier, so 5.0.123 comes before
		// 5.0.123b.
		if (c == 0) {
			if (qualifier == null)
				c = other.qualifier == null ? 0 : -1;
			else
				c = other.qualifier == null ? 1 : compareQualifiers(qualifier, other.qualifier);
		}
		return c;
	}

	public int compareWith(Version other) {
		return compareTo(other);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		return (toInt(major) * 31 + toInt(minor)) * 31 + toInt(build);
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build + (qualifier != null ? qualifier : "");
	}

	/**
	 * Skips the shared non-digit start, then compares the digit runs that follow as whole numbers,
	 * so "_292" comes before "_1000" where text order says the reverse. If either side has no
	 * digits there, or the numbers are equal, String order decides.
	 */
	private static int compareQualifiers(String a, String b) {
		int i = 0;
		while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i) && !Character.isDigit(a.charAt(i)))
			i++;
		int ea = i, eb = i;
		while (ea < a.length() && Character.isDigit(a.charAt(ea)))
			ea++;
		while (eb < b.length() && Character.isDigit(b.charAt(eb)))
			eb++;
		if (ea > i && eb > i) {
			int c = new java.math.BigInteger(a.substring(i, ea)).compareTo(new java.math.BigInteger(b.substring(i, eb)));
			if (c != 0)
				return c;
		}
		return a.compareTo(b);
	}

	private static int toInt(String s) {
		try {
			// A part that is not an int, including one too large for int such as 9999999999,
			// counts as 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
