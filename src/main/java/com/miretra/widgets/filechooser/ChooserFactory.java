/*
 * Holds the one shared factory that makes file choosers and their helpers, and keeps the last
 * folder chosen so that each new chooser opens there.
 */
package com.miretra.widgets.filechooser;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Makes the Swing file choosers and the helpers that configure them, and remembers the folder
 * the user chose last, so that a new chooser starts there.
 */
public class ChooserFactory {

	private static final ChooserFactory INSTANCE = new ChooserFactory();

	private File lastDirectory;

	protected ChooserFactory() {
	}

	public static ChooserFactory getInstance() {
		return INSTANCE;
	}

	/** A helper that keeps a chooser's settings between uses. */
	public FileChooserHelper createHelper() {
		return new FileChooserHelper(this);
	}

	/** A new Swing chooser, starting in the folder chosen last. */
	public JFileChooser createFileChooser() {
		// A stored folder that no longer exists or is not a folder falls back to the Swing default
		// start folder.
		return lastDirectory != null && lastDirectory.isDirectory() ? new JFileChooser(lastDirectory)
				: new JFileChooser();
	}

	public File getLastDirectory() {
		return lastDirectory;
	}

	public void setLastDirectory(File dir) {
		this.lastDirectory = dir;
	}

}
