/*
 * Gives the editing actions of the views a narrow handle on the browser controller: each getter
 * forwards to it, and the project is wrapped in a Project view that exposes only its settings and
 * modified flag. Nothing is cached, so every call reads the controller's current state.
 */
package com.miretra.seaview.browser;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ProjectSettings;
import com.miretra.seaview.browser.interaces.ClientContext;

/**
 * The browser window as the editing actions of its views see it: its context and application, the
 * open project, and the reload of the project's model after its settings changed.
 */
public class ProjectBrowser {

	private final BrowserController controller;

	public ProjectBrowser(BrowserController controller) {
		this.controller = controller;
	}

	public ClientContext getContext() {
		return controller.getContext();
	}

	public S101Gui getApplication() {
		return controller.getApplication();
	}

	/** The snapshot the open project is compared with, or null. */
	public com.miretra.seaview.Snapshot getComparedSnapshot() {
		return controller.getComparison();
	}

	/** The open project. */
	public Project getProject() {
		// Builds a new wrapper on each call around the controller's current loader, so a Project
		// that is held on to keeps pointing at the loader it was made with.
		return new Project(controller.getProject());
	}

	/**
	 * Builds the model again and reloads the views: with release set the current model is dropped
	 * even when it could be reused; keepLocation keeps each view at the item it shows.
	 */
	public void reloadModel(boolean release, boolean keepLocation) {
		// Release maps to 0 and no release to 1 as the first argument of refreshViews.
		controller.refreshViews(release ? 0 : 1, keepLocation);
	}

	/** The open project: its settings and its modified flag. */
	public static class Project {

		private final ModelLoader loader;

		Project(ModelLoader loader) {
			this.loader = loader;
		}

		public ProjectSettings getSettings() {
			// Each call wraps the loader's settings in a new ProjectSettings.
			return new ProjectSettings(loader.getSettings());
		}

		public void setModified(boolean modified) {
			loader.setModified(modified);
		}
	}
}
