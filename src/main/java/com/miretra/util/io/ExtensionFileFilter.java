/*
 * Adapts ExtensionSpec to java.io.FileFilter so it can be handed to File.listFiles; every decision
 * comes from the wrapped spec.
 */
package com.miretra.util.io;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter by extension (see {@link ExtensionSpec}).
 */
public class ExtensionFileFilter implements FileFilter {

	private final ExtensionSpec spec;

	public ExtensionFileFilter(boolean acceptDirectories, boolean ignoreCase, String[] extensions) {
		this.spec = new ExtensionSpec(acceptDirectories, ignoreCase, extensions);
	}

	@Override
	public boolean accept(File f) {
		return spec.accept(f);
	}
}
