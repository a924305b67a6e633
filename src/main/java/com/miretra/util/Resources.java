/*
 * Wraps one locator that looks in a directory before the default class path locator, and reports
 * every failed lookup as FileNotFoundException. fromDirectory is the only way to build it, and
 * forPath, getUrl and openStream all go through the same root.
 */
package com.miretra.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The resources of an application: files in its directory first, then the class path.
 */
public class Resources {

	private final ResourceLocator root;

	private Resources(ResourceLocator root) {
		this.root = root;
	}

	public static Resources fromDirectory(File dir) {
		return new Resources(ResourceLocator.forDirectory(dir, ResourceLocator.getDefault()));
	}

	/** The locator for a folder of the resources, e.g. "/images/". */
	public ResourceLocator forPath(String path) {
		return root.resolve(path);
	}

	/** The URL of a resource; a FileNotFoundException when there is none. */
	public URL getUrl(String name) throws FileNotFoundException {
		URL url = root.getURL(name);
		// The root reports a missing resource as null, and that null becomes an exception here so
		// callers have one failure path.
		if (url == null)
			throw new FileNotFoundException(name);
		return url;
	}

	public InputStream openStream(String name) throws FileNotFoundException {
		try {
			return root.openStream(name);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(name + ": " + e.getMessage());
		}
	}
}
