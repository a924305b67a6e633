/*
 * A thin facade over the controller: recent projects come from its history, local projects are
 * filtered from them by type, and repositories come from its repository manager.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.RecentProjectsList;
import com.miretra.util.recents.RecentsList;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects and repositories a window's user worked with: the recently opened projects (files
 * and repository projects), the local project files among them, and the recently used
 * repositories.
 */
public class ProjectStore {

	private final BrowserController controller;

	public ProjectStore(BrowserController controller) {
		this.controller = controller;
	}

	/** The projects opened most recently, most recent first. */
	public RecentProjectsList getRecentProjects() {
		return controller.getHistory();
	}

	/** The project files among the recent projects, most recent first. */
	public List<FileModelFactory> getLocalProjects() {
		// Fetched once, so the loop's size and entries come from a single list.
		RecentProjectsList recents = getRecentProjects();
		List<FileModelFactory> local = new ArrayList<FileModelFactory>();
		for (int i = 0; i < recents.size(); i++) {
			// Only FileModelFactory entries count as local, so repository projects are skipped;
			// order is kept, so the first entry is the most recent file.
			if (recents.get(i) instanceof FileModelFactory)
				local.add((FileModelFactory) recents.get(i));
		}
		// A new list on each call, so changing it does not change the history.
		return local;
	}

	/** The repositories used most recently, most recent first. */
	public RecentsList getRepositories() {
		return controller.getRepositoryManager().getRepositories();
	}
}
