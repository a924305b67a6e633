/*
 * Adapts an ExtensionSpec to Swing's FileFilter. isExtension decides whether the text argument is
 * an extension or a description, and getDescription and getDefaultExtension both branch on that
 * test.
 */
package com.miretra.widgets;

import com.miretra.util.io.ExtensionSpec;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the extensions of an {@link ExtensionSpec}. The second argument is the
 * filter's text: an extension (".xml") is taken as the default extension added to saved names;
 * any other text as the description shown in the chooser.
 */
public class ExtensionFileFilter extends FileFilter {

	private final ExtensionSpec spec;

	private final String text;

	public ExtensionFileFilter(ExtensionSpec spec, String text) {
		this.spec = spec;
		this.text = text;
	}

	@Override
	public boolean accept(File f) {
		// Directories always pass, so the user can browse into them.
		return f.isDirectory() || spec.accept(f);
	}

	@Override
	public String getDescription() {
		return isExtension(text) ? "*" + getDefaultExtension() : text;
	}

	/** The first extension of the spec. */
	public String getExtension() {
		// Throws ArrayIndexOutOfBoundsException if the spec lists no extensions.
		return spec.getExtensions()[0];
	}

	/** The extension added to saved names: the given one, or else the spec's first. */
	public String getDefaultExtension() {
		return isExtension(text) ? text : getExtension();
	}

	private static boolean isExtension(String s) {
		// Text counts as an extension when it has 2 to 11 characters, no space, and either starts
		// with a dot or has no dot. So ".xml" and "xml" qualify, but "Model files" does not.
		return s != null && s.length() > 1 && s.indexOf(' ') < 0 && (s.startsWith(".") || s.indexOf('.') < 0)
				&& s.length() < 12;
	}

}
