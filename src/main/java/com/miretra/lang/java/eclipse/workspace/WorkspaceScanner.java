/*
 * Wraps an EclipseWorkspace. scan replaces all project objects, so exclude must be applied again
 * after each scan; getSourcePaths then lists the source folders of the projects still selected,
 * project by project.
 */
package com.miretra.lang.java.eclipse.workspace;

import com.miretra.util.paths.PathList;

import java.io.File;

/**
 * Rescans an Eclipse workspace for the model builder and gives the source folders of its
 * projects, less the excluded ones.
 */
public class WorkspaceScanner {

	private final EclipseWorkspace
		workspace = new EclipseWorkspace();

	public void scan(File workspaceDir) {
		workspace.parse(workspaceDir);
	}

	public void exclude(String projectName) {
		workspace.exclude(projectName);
	}

	public PathList getSourcePaths() {
		PathList paths = new PathList();
		for (EclipseProject project : workspace.getProjects()) {
			if (project.isSelected()) {
				for (File folder : project.getSourceFolders()) {
					paths.add(folder.getPath());
				}
			}
		}
		return paths;
	}
}
