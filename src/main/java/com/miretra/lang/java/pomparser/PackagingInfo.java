/*
 * Counts how often one packaging name turns up while POMs are parsed. The count starts at 1 for
 * the first sighting, and increment adds each later one.
 */
package com.miretra.lang.java.pomparser;

/**
 * A packaging found while parsing POMs, and how many modules use it.
 */
public class PackagingInfo {

	private final String
		name;

	private int
		occurrence = 1;

	/**
	 * @param name the packaging name as written in the POM
	 * @param supported whether the packaging is known; null to judge it by name
	 */
	public PackagingInfo(String name, Boolean supported) {
		this.name = name;
		// With no answer given, support is judged by Packaging.isKnown, so case and surrounding
		// spaces in the name do not matter.
		this.supported = supported != null ? supported : Packaging.isKnown(name);
	}

	private final boolean
		supported;

	public String getName() {
		return name;
	}

	public int getOccurrence() {
		return occurrence;
	}

	public void increment() {
		occurrence++;
	}

	/**
	 * Whether the artifacts of this packaging are known and read.
	 */
	public boolean isSupported() {
		return supported;
	}
}
