/*
 * Looks up resource files under one directory by relative name, and turns a missing file into
 * FileNotFoundException so that callers can fall back to the built-in resource. create wraps a
 * directory. getStream and getURL both go through fileFor, which strips one leading slash and
 * accepts only an ordinary file. The static helpers work on the working directory instead:
 * getDirectory maps a slash path onto it, and resolve layers it over the default class path
 * locator.
 */
package com.miretra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Files in a directory (the user's options directory) that take the place of built-in resources
 * of the same relative name. Lookups throw FileNotFoundException when the directory holds no
 * such file, so that the caller falls back to the built-in resource.
 */
public class ResourceOverrides {

	private final File location;

	private ResourceOverrides(File location) {
		this.location = location;
	}

	public static ResourceOverrides create(File directory) {
		return new ResourceOverrides(directory);
	}

	/** A directory of the program folder (the working directory), e.g. "/" for the folder itself. */
	public static File getDirectory(String path) {
		// user.dir is the directory the JVM was started in, and it is read again on each call.
		File base = new File(System.getProperty("user.dir"));
		// Only one leading slash is stripped, so "/" gives the empty path and therefore the base
		// folder itself.
		String rel = path.startsWith("/") ? path.substring(1) : path;
		return rel.isEmpty() ? base : new File(base, rel);
	}

	/** The built-in resources under a class path folder, overridden by the program folder's files. */
	public static ResourceLocator resolve(String path) {
		return ResourceLocator.forDirectory(getDirectory("/"), ResourceLocator.getDefault()).resolve(path);
	}

	public File getLocation() {
		return location;
	}

	private File fileFor(String resource) throws FileNotFoundException {
		String rel = resource.startsWith("/") ? resource.substring(1) : resource;
		File f = new File(location, rel);
		// A directory of that name fails just like a missing file, because isFile is false for it.
		if (!f.isFile())
			throw new FileNotFoundException(f.getPath());
		return f;
	}

	public InputStream getStream(String resource) throws FileNotFoundException {
		return new FileInputStream(fileFor(resource));
	}

	public URL getURL(String resource) throws FileNotFoundException, MalformedURLException {
		return fileFor(resource).toURI().toURL();
	}
}
