/*
 * Adds two settable values to the shared wizard state, the user's preferences and the project
 * loader, both null until set. The repository selection page reads them in its constructor, so
 * they must be set before that page is built. With a loader holding a repository, the page opens
 * it. With preferences, it then selects the project stored under the "last-project" key of the
 * "recents" child.
 */
package com.miretra.seaview.startup;

import com.miretra.seaview.StudioHost;
import com.miretra.seaview.wizard.PlacementStep;
import com.miretra.util.preferences.PreferenceNode;
import com.miretra.widgets.images.ImageLoader;

/**
 * The shared context of a start-up wizard: besides what every wizard shares, the user's
 * preferences (recent projects) and the project loader holding the repository chosen before.
 */
public class StartupContext extends PlacementStep {

	private PreferenceNode preferences;
	private ProjectLoader projectLoader;

	public StartupContext(StudioHost host, ImageLoader imageLoader) {
		super(host, imageLoader);
	}

	/** The preferences, or null when the start-up has none. */
	public PreferenceNode getPreferences() {
		return preferences;
	}

	public void setPreferences(PreferenceNode preferences) {
		this.preferences = preferences;
	}

	/** The project loader, or null when none is set. */
	public ProjectLoader getProjectLoader() {
		return projectLoader;
	}

	public void setProjectLoader(ProjectLoader projectLoader) {
		this.projectLoader = projectLoader;
	}
}
