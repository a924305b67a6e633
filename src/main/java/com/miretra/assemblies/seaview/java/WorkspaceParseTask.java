/*
 * Background task, started by activate, that parses the panel's workspace directory and restores
 * the project selections. It then writes the resulting classpath back into the settings, fills the
 * table model, and sets the table and path field on the event dispatch thread.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.eclipse.workspace.EclipseProject;
import com.miretra.logging.HeadwayLogger;

import java.util.List;

import javax.swing.SwingUtilities;

class WorkspaceParseTask implements Runnable {

	final JavaProjectSettings settings;
	final EclipseWorkspacePanel panel;

	WorkspaceParseTask(EclipseWorkspacePanel panel, JavaProjectSettings settings) {
		this.panel = panel;
		this.settings = settings;
	}

	@Override
	public void run() {
		try {
			panel.projectList.parse(panel.workspaceDir);
			// A non-null exclusion list means an earlier session saved choices, and those are
			// reapplied by name. Otherwise, selections are rebuilt from the current classpath.
			List exclusions = settings.getProjectExcluded();
			if (exclusions != null) {
				//apply exclusions from previous editing session, if any
				for (String p : (List<String>) exclusions) {
					panel.projectList.exclude(p);
				}
			} else {
				//otherwise it's the first editing session - select only the projects
				//that are already on the classpath
				int count = settings.getClasspath().getEntryCount();
				for (EclipseProject ta : panel.projectList.getProjects()) {
					ta.setSelected(false);
				}

				// Projects match entries by toString, and the break stops at the first matching
				// project for each entry. For example, with entries A and B and projects A, B and
				// C, only A and B end up selected.
				for (int i = 0; i < count; i++) {
					for (EclipseProject ta : panel.projectList.getProjects()) {
						if (ta.toString().equals(
								settings.getClasspath().getEntry(i).toString())) {
							ta.setSelected(true);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			HeadwayLogger.warning(e.getMessage());
			// Rethrowing ends this thread before the settings or the table change, so the panel
			// keeps its previous rows.
			throw new RuntimeException(e);
		}

		// The classpath now comes from the parsed projects and their selections, replacing what
		// the settings held.
		settings.setClasspath(panel.projectList.getClasspath());

		panel.projectTableModel.setRows(panel.projectList.getProjects());

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panel.projectTable.setModel(panel.projectTableModel);
				panel.projectTable.getColumnModel().getColumn(0).setPreferredWidth(32);
				panel.projectTable.getColumnModel().getColumn(0).setMaxWidth(32);
				panel.pathField.setText(settings.getRootFile());
			}
		});
	}
}
