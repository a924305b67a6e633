/*
 * Holds one metric's name, value and passed threshold, all as text and fixed at construction.
 */
package com.miretra.foundation.navigatable;

/**
 * One metric of an offender as a report holds it: name, value and the threshold it passed.
 */
public class OffenderMetric {

	public final String name;
	public final String value;
	public final String threshold;

	public OffenderMetric(String name, String value, String threshold) {
		this.name = name;
		this.value = value;
		this.threshold = threshold;
	}
}
