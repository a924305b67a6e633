/*
 * Resolves relative resource names against either a class-path folder or a disk directory, with an
 * optional chain of fallback locators tried when a name is not found. resolve builds a new locator
 * for a sub-path and applies the same sub-path to every fallback, so the whole chain moves
 * together. getURL tries this locator first and then its fallback, and openStream turns a null URL
 * into FileNotFoundException.
 */
package com.miretra.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A place resources are read from by relative name: a folder of the class path, or a directory
 * on disk that may fall back to another locator for what it does not hold.
 */
public class ResourceLocator {

	private static final ResourceLocator DEFAULT = new ResourceLocator(null, "/", null);

	/** Directory on disk, or null for the class path. */
	private final File directory;
	/** Class path folder, starting and ending with '/'. */
	private final String classpathFolder;
	private final ResourceLocator fallback;

	private ResourceLocator(File directory, String classpathFolder, ResourceLocator fallback) {
		this.directory = directory;
		this.classpathFolder = classpathFolder;
		this.fallback = fallback;
	}

	/** The root of the class path. */
	public static ResourceLocator getDefault() {
		return DEFAULT;
	}

	/** A directory on disk, falling back to the given locator (may be null). */
	public static ResourceLocator forDirectory(File directory, ResourceLocator fallback) {
		return new ResourceLocator(directory, null, fallback);
	}

	private static String folder(String base, String path) {
		// An absolute path replaces the base and a relative one is appended, then a trailing slash
		// is ensured: base /a/ with b gives /a/b/, and with /c gives /c/.
		String p = path.startsWith("/") ? path : base + path;
		return p.endsWith("/") ? p : p + "/";
	}

	/** The locator for a sub-path ("/images/" from the root, or "icons/" relative to this). */
	public ResourceLocator resolve(String path) {
		ResourceLocator fb = fallback != null ? fallback.resolve(path) : null;
		if (directory == null)
			return new ResourceLocator(null, folder(classpathFolder, path), fb);
		// On disk, a leading slash is only dropped, so the sub-path is joined under this
		// directory.
		String rel = path.startsWith("/") ? path.substring(1) : path;
		return new ResourceLocator(new File(directory, rel), null, fb);
	}

	/** The URL of a named resource, or null when there is none. */
	public URL getURL(String name) {
		String rel = name.startsWith("/") ? name.substring(1) : name;
		URL url = null;
		if (directory == null) {
			// Class.getResource treats a name that starts with a slash as rooted at the class
			// path, and the folder always starts with one.
			url = ResourceLocator.class.getResource(classpathFolder + rel);
		} else {
			File f = new File(directory, rel);
			// Only an existing file yields a URL; otherwise url stays null and the fallback is
			// asked.
			if (f.exists()) {
				try {
					url = f.toURI().toURL();
				} catch (MalformedURLException e) {
					url = null;
				}
			}
		}
		// The fallback gets the original name and applies its own folder or directory to it.
		if (url == null && fallback != null)
			url = fallback.getURL(name);
		return url;
	}

	/** Opens a named resource; a FileNotFoundException when there is none. */
	public InputStream openStream(String name) throws IOException {
		URL url = getURL(name);
		if (url == null)
			throw new FileNotFoundException(name + " in " + this);
		return url.openStream();
	}

	@Override
	public String toString() {
		return directory != null ? directory.getPath() : "classpath:" + classpathFolder;
	}
}
