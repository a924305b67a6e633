/*
 * Keeps the Search button of a DiscoverSnapshotsPanel in step with the chosen root directory.
 */
package com.miretra.assemblies.seaview.java;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RootChangeListener implements ChangeListener {
	RootChangeListener(DiscoverSnapshotsPanel aThis) {
		this.panel = aThis;
	}

	/**
	 * Implementation of ChangeListener.stateChanged() method.
	 */
	public void stateChanged(ChangeEvent e) {
		if (panel.getRootDirectory() != null) {
			panel.searchButton.setEnabled(true);
		} else {
			panel.searchButton.setEnabled(false);
		}
	}

	final DiscoverSnapshotsPanel panel;
}
