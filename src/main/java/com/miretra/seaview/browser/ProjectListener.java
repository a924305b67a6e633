/*
 * Declares the callbacks that ProjectManager fires; the project argument is null when the loaded
 * model does not come from a Project. ProjectManager sends projectOpened and then projectLoaded
 * together, and projectUnloaded and then projectClosed together.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.Project;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.perspective.Perspective;

/**
 * Told about the life of the open project: opened, its model loaded, compared with a snapshot
 * (null when the comparison is cleared), decorated, unloaded, updated, closed, and about a
 * change of perspective.
 */
public interface ProjectListener {

	void projectOpened(Project project);

	void projectLoaded(Project project);

	void projectCompared(Project project, Snapshot comparison);

	void projectDecorated(Project project);

	void projectUnloaded(Project project);

	void projectUpdated(Project project);

	void projectClosed(Project project);

	void projectPerspectiveChanged(Perspective perspective);

}
