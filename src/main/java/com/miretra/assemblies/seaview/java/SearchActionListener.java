/*
 * Starts a snapshot search on the given DiscoverSnapshotsPanel each time the Search button fires.
 */
package com.miretra.assemblies.seaview.java;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchActionListener implements ActionListener {
	SearchActionListener(DiscoverSnapshotsPanel aThis) {
		this.panel = aThis;
	}

	/**
	 * Implementation of ActionListener.actionPerformed() method.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		panel.startSearch();
	}

	final DiscoverSnapshotsPanel panel;
}
