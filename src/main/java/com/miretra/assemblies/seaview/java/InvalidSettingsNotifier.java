/*
 * A Runnable used by SettingsLoadTask to show an error dialog over the loader's panel when the
 * chosen file could not be read as settings.
 */
package com.miretra.assemblies.seaview.java;

import javax.swing.JOptionPane;

class InvalidSettingsNotifier implements Runnable {
	InvalidSettingsNotifier(SettingsLoadTask aThis) {
		this.loader = aThis;
	}

	public void run() {
		JOptionPane
				.showMessageDialog(
						loader.panel,
						"Selected file doesn't seem to be a valid settings file. Please try again.",
						"Workspace Error", JOptionPane.ERROR_MESSAGE);

	}

	final SettingsLoadTask loader;
}
