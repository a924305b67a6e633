/*
 * Finds Eclipse projects in a workspace folder and builds a Classpath of their output folders.
 * parse must run first. It discards earlier projects, so deselections made through exclude are
 * lost on a rescan.
 */
package com.miretra.lang.java.eclipse.workspace;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The projects of an Eclipse workspace folder: the folder itself when it is a project, and each
 * project folder directly in it.
 */
public class EclipseWorkspace {

	private final List<EclipseProject>
		projects = new ArrayList<>();

	/**
	 * Reads the projects of a workspace; a project whose files cannot be read is logged and left
	 * out.
	 */
	public void parse(File workspaceDir) {
		projects.clear();
		List<File> dirs = new ArrayList<>();
		if (EclipseProject.isProject(workspaceDir)) {
			dirs.add(workspaceDir);
		}
		// Only direct subfolders are checked. listFiles gives null when the path is not a readable
		// folder, which leaves only the folder itself.
		File[] children = workspaceDir.listFiles(File::isDirectory);
		for (int i = 0; children != null && i < children.length; i++) {
			if (EclipseProject.isProject(children[i])) {
				dirs.add(children[i]);
			}
		}
		for (File dir : dirs) {
			try {
				projects.add(new EclipseProject(dir));
			} catch (Exception e) {
				HeadwayLogger.warning("Cannot read Eclipse project " + dir + ": " + e.getMessage());
			}
		}
	}

	public List<EclipseProject> getProjects() {
		return projects;
	}

	/**
	 * Deselects the project of that name.
	 */
	public void exclude(String name) {
		for (EclipseProject project : projects) {
			// Every project with that name is deselected, not just the first.
			if (project.getName().equals(name)) {
				project.setSelected(false);
			}
		}
	}

	/**
	 * The output folders of the selected projects, each in the module of its project.
	 */
	public Classpath getClasspath() {
		Classpath classpath = Classpath.create();
		for (EclipseProject project : projects) {
			if (project.isSelected()) {
				// Entries follow the order in which projects were found, with the workspace folder
				// itself first when it is a project.
				classpath.add(classpath.createEntry(project.getOutputFolder().getPath(), null, project.getName()));
			}
		}
		return classpath;
	}
}
