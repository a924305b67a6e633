/*
 * Looks up images by name through a resource locator and remembers each answer, misses included,
 * so each name is resolved at most once.
 */
package com.miretra.widgets.images;

import com.miretra.util.ResourceLocator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Image library reading its images through a resource locator (the classpath or a folder), each
 * once.
 */
public class ClasspathImageLibrary implements ImageLibrary {

	private final ResourceLocator locator;

	private final Map<String, ImageEntry> cache = new HashMap<String, ImageEntry>();

	public ClasspathImageLibrary(ResourceLocator locator) {
		this.locator = locator;
	}

	/**
	 * Synchronized, so two threads that ask for the same name share one cached entry.
	 */
	@Override
	public synchronized ImageEntry getImage(String name) {
		ImageEntry entry = cache.get(name);
		if (entry == null) {
			URL url = locator.getURL(name);
			// A name the locator cannot find gets a blank entry, which is cached as well, so
			// callers never receive null and the lookup is not repeated.
			entry = url != null ? new ImageEntry(new ImageIcon(url)) : ImageEntry.blank();
			cache.put(name, entry);
		}
		return entry;
	}
}
