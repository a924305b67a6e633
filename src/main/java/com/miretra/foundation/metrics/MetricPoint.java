/*
 * Holds two percentages that never change after construction; toString prints both with Java's
 * default double formatting, so 12.5 and 40.0 read "12.5% tangled, 40.0% fat".
 */
package com.miretra.foundation.metrics;

/**
 * Where a model stands on the structure chart: how tangled and how fat it is, both in percent.
 */
public class MetricPoint {

	private final double tangled;
	private final double fat;

	public MetricPoint(double tangled, double fat) {
		this.tangled = tangled;
		this.fat = fat;
	}

	public final double getTangled() {
		return this.tangled;
	}

	public final double getFat() {
		return this.fat;
	}

	@Override
	public String toString() {
		return this.tangled + "% tangled, " + this.fat + "% fat";
	}
}
