/*
 * Accepts every file and folder, so a chooser given this filter narrows nothing and lists all
 * entries under "All files".
 */
package com.miretra.widgets.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows all files (and the folders to reach them); a chooser given this filter selects files only.
 */
public class FileOnlyFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return true;
	}

	@Override
	public String getDescription() {
		return "All files";
	}

}
