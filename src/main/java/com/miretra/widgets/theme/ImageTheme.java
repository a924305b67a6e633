/*
 * Looks images up by name through a ResourceLocator and caches each result, so every image is
 * loaded at most once.
 */
package com.miretra.widgets.theme;

import com.miretra.util.ResourceLocator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A theme whose images are read from a resource folder, each once.
 */
public class ImageTheme implements Theme {

	private final ResourceLocator images;

	private final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	public ImageTheme(ResourceLocator images) {
		this.images = images;
	}

	@Override
	public synchronized ImageIcon getImage(String name) {
		// Tests containsKey rather than a null result, so a missing image is cached as null and
		// never looked up again.
		if (!cache.containsKey(name)) {
			URL url = images.getURL(name);
			cache.put(name, url != null ? new ImageIcon(url) : null);
		}
		return cache.get(name);
	}
}
