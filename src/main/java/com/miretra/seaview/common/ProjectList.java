/*
 * Stores recent ModelFactory entries as option strings. serialize writes a factory's option
 * string, and deserialize rebuilds the factory, turning unreadable text into null. The finders
 * scan from the newest entry.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.ModelFactory;
import com.miretra.util.recents.RecentsList;

/**
 * The projects opened most recently, newest first: project files and depots of repositories,
 * each as the {@link ModelFactory} it is opened again from. They are kept in the options in
 * their option string form.
 */
public abstract class ProjectList extends RecentsList {

	protected ProjectList(int size, String key) {
		super(size, key);
	}

	@Override
	protected String serialize(Object item) {
		// Anything that is not a ModelFactory has no option string and gives null.
		return item instanceof ModelFactory ? ((ModelFactory) item).toOptionString() : null;
	}

	@Override
	protected Object deserialize(String text) {
		// Text that fromOptionString rejects with IllegalArgumentException gives null, so one bad
		// entry does not fail the whole list.
		try {
			return ModelFactory.fromOptionString(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The key of entry i (its option string), which names it in the welcome page. */
	public String getKey(int i) {
		return serialize(get(i));
	}

	/** The most recent project file, or null. */
	public FileModelFactory getLastLocalProject() {
		// Scans from index 0, the newest, and returns the first project file; depots are passed
		// over.
		for (int i = 0; i < size(); i++) {
			if (get(i) instanceof FileModelFactory) {
				return (FileModelFactory) get(i);
			}
		}
		return null;
	}

	/** The most recent depot, or null. */
	public DepotProxy getLastDepot() {
		for (int i = 0; i < size(); i++) {
			if (get(i) instanceof DepotProxy) {
				return (DepotProxy) get(i);
			}
		}
		return null;
	}
}
