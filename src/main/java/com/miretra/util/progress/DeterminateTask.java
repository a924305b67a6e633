/*
 * Counts finished steps toward a fixed maximum. ProgressMonitor.step is what advances it, and the
 * value never passes a positive maximum.
 */
package com.miretra.util.progress;

/**
 * A task of a known number of steps; each step advances its value by one, up to the maximum.
 * A maximum of 0 means the amount is not known. It is also an {@link IndeterminateTask}: work that
 * is going on.
 */
public class DeterminateTask extends IndeterminateTask {

	private final int maximum;
	private int value;

	public DeterminateTask(ProgressMonitor monitor, String name, int maximum) {
		super(monitor, name);
		this.maximum = maximum;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getValue() {
		return value;
	}

	void increment() {
		// With maximum 3 the value stops at 3. With maximum 0 or less it grows without bound.
		if (maximum <= 0 || value < maximum)
			value++;
	}
}
