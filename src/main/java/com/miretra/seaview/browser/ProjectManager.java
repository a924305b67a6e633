/*
 * Turns the browser controller's model events into project-listener callbacks: it registers itself
 * with the controller at construction and, for each event, calls every listener with the loader
 * narrowed to a Project. Several model events end in one callback, since saved, modified and
 * refreshed all become projectUpdated. Open and close each fire two callbacks in a fixed order.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Project;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.widgets.frames.FrameElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its project listeners of the life of the browser's open project, as the browser reports
 * it: opened (and its model loaded), compared with a snapshot, re-tagged, refreshed, closed.
 */
public class ProjectManager implements ModelListener {

	/**
	 * Kept free of duplicates by addProjectListener; listeners are called in the order they were
	 * added.
	 */
	private final List<ProjectListener> listeners = new ArrayList<ProjectListener>();

	public ProjectManager(BrowserController controller) {
		controller.addModelListener(this);
	}

	public void addProjectListener(ProjectListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeProjectListener(ProjectListener l) {
		listeners.remove(l);
	}

	/**
	 * Dispatch loops over this copy, so a listener may add or remove listeners during a callback
	 * without disturbing the loop; such changes take effect from the next event.
	 */
	private List<ProjectListener> listeners() {
		return new ArrayList<ProjectListener>(listeners);
	}

	/** The project the loader loads, or null when it loads no project file. */
	private static Project project(ModelLoader loader) {
		// A loader that is not a Project yields null, and every callback of that event then
		// receives null.
		return loader instanceof Project ? (Project) loader : null;
	}

	@Override
	public void onProjectOpened(ModelLoader loader) {
		// Each listener gets both calls before the next listener gets any.
		for (ProjectListener l : listeners()) {
			l.projectOpened(project(loader));
			l.projectLoaded(project(loader));
		}
	}

	@Override
	public void onProjectClosed(ModelLoader loader) {
		for (ProjectListener l : listeners()) {
			// For each listener, unloaded comes before closed.
			l.projectUnloaded(project(loader));
			l.projectClosed(project(loader));
		}
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot comparison) {
		for (ProjectListener l : listeners())
			l.projectCompared(project(loader), comparison);
	}

	@Override
	public void onProjectSaved(ModelLoader loader) {
		for (ProjectListener l : listeners())
			l.projectUpdated(project(loader));
	}

	@Override
	public void onProjectModified(ModelLoader loader) {
		for (ProjectListener l : listeners())
			l.projectUpdated(project(loader));
	}

	@Override
	public void onProjectRefreshed(ModelLoader loader) {
		for (ProjectListener l : listeners())
			l.projectUpdated(project(loader));
	}

	@Override
	public void onSelectionChanged(FrameElement current) {
		// the project stays the same when another frame is selected
	}

	@Override
	public void onProjectTagged(ModelLoader loader) {
		for (ProjectListener l : listeners())
			l.projectDecorated(project(loader));
	}
}
