/*
 * Background task that reads the panel's chosen settings file into its settings field, and clears
 * both settingsFile and settings when the read throws. When the panel has a busy indicator, it is
 * on only while reading and is reset in finally, even on failure. Afterwards the task reports the
 * page as changed. It queues an error dialog for an unreadable file, or a warning when the file
 * yields no settings or a classpath with no entries.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class SettingsLoader implements Runnable {

	final S101WorkspacePanel panel;

	SettingsLoader(S101WorkspacePanel panel) { 
		this.panel = panel;
	}

	@Override
	public void run() {
		try {
			if (panel.busyIndicator.getIndicator() != null)
				panel.busyIndicator.getIndicator().setBusy(true);
			panel.settings = (JavaProjectSettings) AppFactory.getInstance().getSettingsReader().read(panel.settingsFile);
		} catch (Exception e1) {
			HeadwayLogger.logStackTrace(e1);
			panel.settingsFile = null;
			panel.settings = null;
		} finally {
			if (panel.busyIndicator.getIndicator() != null)
				panel.busyIndicator.getIndicator().setBusy(false);
		}

		panel.settingsChanged();
		if (panel.settingsFile == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(panel,
							"Selected file doesn't seem to be a valid settings file. Please try again.",
							"Workspace Error", JOptionPane.ERROR_MESSAGE);
				}
			});
		} else if (panel.settings == null || panel.settings.getClasspath().getEntryCount() == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(panel,
							"No classpaths found in this file. Has this workspace been built yet?",
							"Workspace Warning", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}
}
