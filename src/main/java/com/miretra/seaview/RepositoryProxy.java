/*
 * Keeps a repository's URL and makes the repository object only when open is called; each call
 * builds a new one.
 */
package com.miretra.seaview;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A repository known by its URL, opened only when needed: a "file:" URL is a local folder
 * repository ({@link LocalRepository}), any other a web repository ({@link RemoteRepository}).
 */
public class RepositoryProxy {

	private final URL url;

	public RepositoryProxy(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	public boolean isLocal() {
		// Case-sensitive protocol match: only a lowercase "file" protocol opens a local
		// repository.
		return "file".equals(url.getProtocol());
	}

	/** Opens (reads) the repository for the language pack. */
	public Repository open(ModelContext context) {
		if (isLocal()) {
			try {
				return new LocalRepository(context, new File(url.toURI()));
			} catch (URISyntaxException e) {
				// A file URL that isn't a valid URI falls back to its raw path.
				return new LocalRepository(context, new File(url.getPath()));
			}
		}
		return new RemoteRepository(context, url);
	}

	public String getDisplayName() {
		return Repository.niceURL(url);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash both use the URL's string form, so they always agree, and no host
		// lookup is made, as URL.equals can make.
		return o instanceof RepositoryProxy && ((RepositoryProxy) o).url.toString().equals(url.toString());
	}

	@Override
	public int hashCode() {
		return url.toString().hashCode();
	}
}
