/*
 * Background task, started by browsing or Refresh, that parses the panel's workspace directory
 * again and refreshes the project table on the event dispatch thread. A parse failure sets
 * workspaceDir to null. That both triggers the error dialog and makes Refresh do nothing until
 * another directory is chosen.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.logging.HeadwayLogger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class WorkspaceScanTask implements Runnable {

	final EclipseWorkspacePanel panel;

	WorkspaceScanTask(EclipseWorkspacePanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		try {
			// When there is a busy indicator, it is cleared in finally even if parsing throws.
			if (panel.busyIndicator.getIndicator() != null)
				panel.busyIndicator.getIndicator().setBusy(true);
			
			panel.projectList.parse(panel.workspaceDir);
		} catch (Exception e1) {
			HeadwayLogger.logStackTrace(e1);
			panel.workspaceDir = null;
		} finally {
			if (panel.busyIndicator.getIndicator() != null)
				panel.busyIndicator.getIndicator().setBusy(false);
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The table is reset even after a failure and shows whatever projectList then
				// holds; column 0 is fixed at 32 pixels.
				panel.projectTableModel.setRows(panel.projectList.getProjects());
				panel.projectTable.setModel(panel.projectTableModel);
				panel.projectTable.getColumnModel().getColumn(0).setPreferredWidth(32);
				panel.projectTable.getColumnModel().getColumn(0).setMaxWidth(32);
			}
		});

		panel.settingsChanged();
		if (panel.workspaceDir == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane
							.showMessageDialog(
									panel,
									"Selected file doesn't seem to be a valid directory. Please try again.",
									"Workspace Error", JOptionPane.ERROR_MESSAGE);
				}
			});
		} else if (panel.projectList.getClasspath().getEntryCount() == 0) {
			// A successful parse whose classpath has no entries gets only an information message,
			// not an error.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane
							.showMessageDialog(
									panel,
									"No targets found in this directory. Has this workspace been built yet?",
									"Workspace Warning", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}
}
