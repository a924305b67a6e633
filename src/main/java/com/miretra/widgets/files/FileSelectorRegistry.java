/*
 * Holds one FileSelector per key, made on first request and kept in the singleton; the lookup is
 * synchronized so that two first calls for a key cannot make two selectors.
 */
package com.miretra.widgets.files;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One {@link FileSelector} per key, so that each place that picks files remembers its own last
 * folder. A key naming an existing folder starts there; any other key starts in the user's home.
 */
public final class FileSelectorRegistry {

	private static final FileSelectorRegistry INSTANCE = new FileSelectorRegistry();

	private final Map<String, FileSelector> selectors = new HashMap<String, FileSelector>();

	private FileSelectorRegistry() {
	}

	public static FileSelectorRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized FileSelector getSelector(String key) {
		FileSelector s = selectors.get(key);
		if (s == null) {
			// A null key is stored like any other and starts in the user's home, as does a key
			// that is not an existing folder.
			File start = key == null ? null : new File(key);
			s = new FileSelector(start != null && start.isDirectory() ? start : new File(System.getProperty("user.home")));
			selectors.put(key, s);
		}
		return s;
	}

}
