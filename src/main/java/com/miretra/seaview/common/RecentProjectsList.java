/*
 * Recent projects kept under the recent-projects key, with model loaders turned into their
 * factories before they are listed.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;

import java.io.File;

/**
 * The projects and snapshots the user opened most recently (kept under "recent-projects").
 * An opened project is listed as what it can be opened again from.
 */
public class RecentProjectsList extends ProjectList {

	public RecentProjectsList(int size) {
		super(size, "recent-projects");
	}

	/** Lists a model loader as its model factory; a loader without one is not listed. */
	@Override
	public void add(Object item) {
		// A loader is replaced by its factory, so the list holds what can open the project again;
		// other items go in unchanged.
		if (item instanceof ModelLoader) {
			ModelFactory factory = ((ModelLoader) item).getModelFactory();
			if (factory != null) {
				super.add(factory);
			}
		} else {
			super.add(item);
		}
	}

	/** The file of the most recent project file, or null. */
	public File getLastFile() {
		FileModelFactory last = getLastLocalProject();
		// Null when no project file is listed.
		return last == null ? null : last.getFile();
	}
}
