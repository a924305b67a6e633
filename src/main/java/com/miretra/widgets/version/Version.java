/*
 * Holds a fixed three-part version number and orders versions by major, then minor, then build;
 * equals and hashCode agree with that order.
 */
package com.miretra.widgets.version;

/**
 * A version number major.minor.build, ordered by its parts.
 */
public class Version implements Comparable<Version> {

	public final int major;

	public final int minor;

	public final int build;

	public Version(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public int compareTo(Version o) {
		// Parts are compared in turn; 1.10.0 comes after 1.9.5 because minor 10 > 9, whatever the
		// builds.
		if (major != o.major) {
			return Integer.compare(major, o.major);
		}
		if (minor != o.minor) {
			return Integer.compare(minor, o.minor);
		}
		return Integer.compare(build, o.build);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		// Equal versions hash alike; 1.2.3 gives (1 * 31 + 2) * 31 + 3 = 1026.
		return (major * 31 + minor) * 31 + build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}

}
