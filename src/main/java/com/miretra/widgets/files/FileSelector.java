/*
 * Shows a fresh Swing chooser on every call, starting in the folder remembered from the last
 * approved choice and limited to one extension when a format is set. Open and save share show, and
 * only a save adds a missing extension to the chosen name.
 */
package com.miretra.widgets.files;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lets the user pick a file to open or to save, starting in the folder used last. A file format
 * (an extension) narrows the choice and is added to saved names that lack it.
 */
public class FileSelector {

	private File directory;

	private boolean saveMode;

	private String format;

	public FileSelector(File directory) {
		this.directory = directory;
	}

	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}

	public boolean isSaveMode() {
		return saveMode;
	}

	/** Sets the extension of the files offered, e.g. "txt" or ".txt". */
	public void setFileFormat(String format) {
		// The leading dot is dropped, so "txt" and ".txt" both store "txt"; null clears the
		// format.
		this.format = format == null ? null : format.startsWith(".") ? format.substring(1) : format;
	}

	public File getDirectory() {
		return directory;
	}

	public File showOpenDialog(Component parent, String title) {
		return show(parent, title, false);
	}

	public File showSaveDialog(Component parent, String title) {
		return show(parent, title, true);
	}

	/** Shows the chooser; returns the chosen file, or null when the user cancels. */
	private File show(Component parent, String title, boolean save) {
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle(title);
		if (format != null) {
			chooser.setFileFilter(new FileNameExtensionFilter(format.toUpperCase() + " files", format));
		}
		int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (result != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		// Only an approved choice changes the remembered folder; a cancel keeps the old one.
		directory = file.getParentFile();
		// The check ignores case, so with format "txt" the name "notes.TXT" is kept while "notes"
		// becomes "notes.txt".
		if (save && format != null && !file.getName().toLowerCase().endsWith("." + format.toLowerCase())) {
			file = new File(file.getParentFile(), file.getName() + "." + format);
		}
		return file;
	}

}
