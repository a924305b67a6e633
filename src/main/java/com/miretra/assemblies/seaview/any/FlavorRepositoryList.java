/*
 * A RecentsList of RepositoryLocation objects, persisted as URL strings under a key that defaults
 * to recent-flavor-repositories. serialize and deserialize convert single entries, and restore
 * adds one default repository when nothing usable was restored.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.properties.Options;
import com.miretra.util.recents.RecentsList;

import java.net.MalformedURLException;

/**
 * List of recently used flavor repositories.
 *
 */
public class FlavorRepositoryList extends RecentsList {


	public FlavorRepositoryList(int size) {
		this(size, "recent-flavor-repositories");
	}


	public FlavorRepositoryList(int size, String key) {
		super(size, key);
	}


	@Override
	public boolean prioritize(Object repo) {
		// The cast makes any argument that is not a RepositoryLocation fail with
		// ClassCastException.
		return super.prioritize((RepositoryLocation)repo);
	}


	@Override
	protected String serialize(Object o) {
		try {
			return ((RepositoryLocation)o).getUrlString();
		}
		catch (Exception e) {
			return null;
		}
	}


	@Override
	protected Object deserialize(String s) {
		try {
			// Restored locations carry no listener, so opening one notifies nobody.
			return new RepositoryLocation(s, null);
		}
		catch (Exception e) {
			// An entry that no longer parses as a URL is logged and returned as null.
			HeadwayLogger.info("Bad flavor repository: " + s);
			return null;
		}
	}


	@Override
	public void restore(Options opts) {
		super.restore(opts);

		// Runs only when the restore produced no entries.
		if (size() == 0) {
			try {
				prioritize(new RepositoryLocation("https://flavors.example/g/flavors", null));
			}
			catch (MalformedURLException e) {
			}
		}


	}
}
