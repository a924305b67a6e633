/*
 * Wraps a repository address as a java.net.URL and keeps the original text. The constructor
 * rejects text the URL class cannot parse. Display and equality use an absolute file path for file
 * URLs and the external form for any other URL. openRepository builds a FlavorRepository from the
 * URL and reports success or failure to the optional ProjectListener. describeUpdates uses it to
 * compare installed flavors with the available ones.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.Flavor;
import com.miretra.flavor.ItemRegistry;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Models the location of a flavor repository: either a URL or the use of "file:".
 *
 */
public class RepositoryLocation {
	private final String text;
	private final ProjectListener listener;

	private URL url = null;

	public RepositoryLocation(String s, ProjectListener listener) throws MalformedURLException {
		text = s;
		this.listener = listener;

		// Throws MalformedURLException for text with no known protocol, so every instance holds a
		// non-null url.
		url = new URL(s);
	}


	public String getText() {
		return text;
	}


	public boolean isFileUrl() {
		// A case-insensitive prefix test, so FILE: also counts as a file URL.
		return url.getProtocol().toLowerCase().startsWith("file");
	}


	public String getUrlString() {
		return url.toString();
	}


	public String toString() {
		return getDisplayPath();
	}


	public String getDisplayPath() {
		if (isFileUrl()) {
			return new File(url.getFile()).getAbsolutePath();
		} else {
			return url.toExternalForm();
		}
	}


	public boolean equals(Object object) {
		// Two locations are equal when their display strings match; the original text and the
		// listener are ignored.
		if (object != null && object instanceof RepositoryLocation)
			return toString().equals(object.toString());

		return false;
	}


	public int hashCode() {
		return url.hashCode();
	}


	public FlavorRepository openRepository() throws IOException {
		// Include authentication information
		// in case this is behind a proxy.
		try {
			String username = System.getProperty("http.proxyUser");
			String password = System.getProperty("http.proxyPassword");

			// Proxy credentials from system properties, such as those FlavorTable's proxy dialog
			// sets, are installed as the JVM-wide default Authenticator before connecting.
			if (username != null) {
				Authenticator.setDefault(new CredentialAuthenticator(username,password));
			}

			FlavorRepository repository = new FlavorRepository(url);
			if (listener != null) listener.onAdded(this);
			return repository;
		} catch (Exception e) {
			if (listener != null) listener.onRemoved(this);
			// The listener hears of the failure first; non-IO exceptions are then wrapped, so
			// callers only have to handle IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
		}
	}


	/**
	 * Returns null when at least one installed flavor has a newer version in the repository,
	 * otherwise a message. A null or empty registry returns its message without connecting.
	 */
	public String describeUpdates(ItemRegistry registry) throws IOException {
		if (registry == null || registry.sortedItemCount() <= 0) {
			return "There are no flavors installed.";
		}

		FlavorRepository repository = openRepository();

		for (int i = 0; i < registry.sortedItemCount(); i++) {
			Flavor installed = registry.getSortedItem(i);

			// Stops at the first repository flavor with the installed flavor's name and a greater
			// version.
			for (int j = 0; j < repository.size(); j++) {
				FlavorRepository.AvailableFlavor available = repository.getFlavor(j);

				if (available.name.equals(installed.getName()) && available.version.compareTo(installed.getVersion()) > 0) {
					//there is an update available
					return null;
				}
			}
		}

		return "There are no updates available at \"" + url.toString() + "\".";
	}

}
