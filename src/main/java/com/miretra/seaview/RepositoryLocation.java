/*
 * Holds a repository URL and renders it as an absolute local path for file URLs, or in external
 * URL form otherwise.
 */
package com.miretra.seaview;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The location of a repository: a local folder (a file: URL) or a web repository (an http URL).
 */
public class RepositoryLocation {

	private final URL url;

	public RepositoryLocation(URL url) {
		this.url = url;
	}

	public URL getLocation() {
		return url;
	}

	public boolean isLocal() {
		// The protocol test ignores case, so "FILE" also counts as local.
		return "file".equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * The form a configuration names the repository by: the folder's path for a local repository,
	 * otherwise the URL.
	 */
	public String asString() {
		if (isLocal()) {
			try {
				return new File(url.toURI()).getAbsolutePath();
			} catch (URISyntaxException | IllegalArgumentException e) {
				// When the URL can't become a URI or a file, the raw URL path is used with its
				// percent escapes left undecoded.
				return new File(url.getPath()).getAbsolutePath();
			}
		}
		return url.toExternalForm();
	}

	@Override
	public String toString() {
		return asString();
	}
}
