/*
 * Hands out choosers built on the shared ChooserFactory, so all of them share its last folder. The
 * keyed methods return one FileChooserDialog per key, created on the first request and kept in the
 * singleton. The other create methods make a new chooser on each call.
 */
package com.miretra.widgets.filechooser;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives file choosers. A chooser asked for by key is kept, so that it reopens where the user left
 * it; the others are new each time.
 */
public class FileChooserFactory {

	private static final FileChooserFactory INSTANCE = new FileChooserFactory();

	private final Map<String, FileChooserDialog> choosers = new HashMap<String, FileChooserDialog>();

	private FileChooserFactory() {
	}

	public static FileChooserFactory getInstance() {
		return INSTANCE;
	}

	public FileChooser createChooser() {
		return new FileChooser(ChooserFactory.getInstance());
	}

	public FileChooser createFileChooser() {
		return createChooser();
	}

	/** The chooser kept under the key. */
	public synchronized FileChooserDialog createChooser(String key) {
		FileChooserDialog chooser = choosers.get(key);
		if (chooser == null) {
			chooser = new FileChooserDialog(ChooserFactory.getInstance());
			choosers.put(key, chooser);
		}
		return chooser;
	}

	public FileChooserDialog getChooser(String key) {
		return createChooser(key);
	}

	public FileChooserDialog create(String key) {
		return createChooser(key);
	}

	public FileChooserDialog createDefaultChooser() {
		return new FileChooserDialog(ChooserFactory.getInstance());
	}

	public FileChooserConfig createConfig() {
		return new FileChooserConfig(ChooserFactory.getInstance());
	}

	public FileChooserOptions createOptions() {
		return new FileChooserOptions(ChooserFactory.getInstance());
	}

}
