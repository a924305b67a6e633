/*
 * Saves each RepositoryProxy in the RecentsList as its URL text and rebuilds it from that text,
 * under the name handed to the RecentsList constructor.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.RepositoryProxy;
import com.miretra.util.recents.RecentsList;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The repositories the user opened most recently (kept under "recent-repositories" by URL).
 */
public class RecentRepositoriesList extends RecentsList {

	public RecentRepositoriesList(int size) {
		super(size, "recent-repositories");
	}

	@Override
	protected String serialize(Object item) {
		// Any item that is not a RepositoryProxy serializes to null.
		return item instanceof RepositoryProxy ? ((RepositoryProxy) item).getURL().toString() : null;
	}

	@Override
	protected Object deserialize(String text) {
		try {
			return new RepositoryProxy(new URL(text));
		} catch (MalformedURLException e) {
			// Text that does not parse as a URL gives a null item rather than an exception.
			return null;
		}
	}
}
