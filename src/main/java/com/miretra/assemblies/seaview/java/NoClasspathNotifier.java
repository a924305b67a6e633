/*
 * A Runnable used by SettingsLoadTask to show an information dialog over the panel when the loaded
 * settings are null or list no classpath entries.
 */
package com.miretra.assemblies.seaview.java;

import javax.swing.JOptionPane;

class NoClasspathNotifier implements Runnable {
	NoClasspathNotifier(SettingsLoadTask aThis) {
		this.loader = aThis;
	}

	public void run() {
		JOptionPane
				.showMessageDialog(
						loader.panel,
						"No classpaths found in this file. Has this workspace been built yet?",
						"Workspace Warning", JOptionPane.INFORMATION_MESSAGE);
	}

	final SettingsLoadTask loader;
}
