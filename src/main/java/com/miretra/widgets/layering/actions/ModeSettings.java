/*
 * Keeps a view's current editing mode and the override-picking flag, which only survives while the
 * mode is a PatternMode.
 */
package com.miretra.widgets.layering.actions;

/**
 * The editing mode of a diagram view, and whether the user is picking the cells of a new override.
 */
public class ModeSettings {

	private Object mode = null;
	private boolean creatingOverride = false;

	/**
	 * The current mode (such as a {@link PatternMode}), or null for plain viewing.
	 */
	public Object getMode() {
		return mode;
	}

	/**
	 * Changes the mode; leaving a mode ends the picking of an override.
	 */
	public void setMode(Object mode) {
		this.mode = mode;
		// Null or any other mode clears the flag; setCreatingOverride itself does not check the
		// mode.
		if (!(mode instanceof PatternMode)) creatingOverride = false;
	}

	public boolean isCreatingOverride() {
		return creatingOverride;
	}

	public void setCreatingOverride(boolean creatingOverride) {
		this.creatingOverride = creatingOverride;
	}
}
