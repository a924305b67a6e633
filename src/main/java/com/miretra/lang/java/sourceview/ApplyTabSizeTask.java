/*
 * When run, copies the slider's current value into the pane's tab size, reaching both through the
 * action's fields.
 */
package com.miretra.lang.java.sourceview;

/**
 * Applies the tab size chosen on the slider to the pane.
 */
class ApplyTabSizeTask implements Runnable {

	private final TabSizeAction action;

	ApplyTabSizeTask(TabSizeAction action) {
		this.action = action;
	}

	public void run() {
		action.pane.setTabSize(action.slider.getValue());
	}
}
