/*
 * Narrows a Swing file chooser's list to folders, under the description "Folders".
 */
package com.miretra.widgets.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders only; a chooser given this filter selects folders.
 */
public class DirectoryFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return "Folders";
	}

}
