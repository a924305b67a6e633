/*
 * Shows only folders. A folder chosen under this filter is searched by LoadClasspathThread for
 * bin, build and classes folders.
 */
package com.miretra.lang.java.classpath;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooses workspace folders searched for bin, build and classes folders; the loader tells the kinds of search apart by the filter.
 */
class WorkspaceFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory();
	}

	public String getDescription() {
		return "Workspace directory";
	}
}
