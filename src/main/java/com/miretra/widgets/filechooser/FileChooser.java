/*
 * Extends FileChooserHelper with many alias setters that all forward to the same few helper
 * settings, plus choosing several files and an optional save that confirms overwrites. chooseFile
 * is where the paths split: with multi-selection on it goes through chooseFiles and returns the
 * first file, and otherwise the helper's own chooser runs. The chosen folder and the first file
 * are written back into the helper.
 */
package com.miretra.widgets.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser that keeps its settings (folder, selection, filters, mode) between uses, and
 * shows a Swing chooser on demand. The setters come under the several names the program uses.
 */
public class FileChooser extends FileChooserHelper {

	private boolean multiSelection;

	private boolean confirmOverwrite;

	FileChooser(ChooserFactory factory) {
		super(factory);
		// Every chooser starts with the accept-all filter on; the alias setters below can turn it
		// off.
		setAcceptAllFileFilterUsed(true);
	}

	/** Clears the filters and the selected file. */
	public void reset() {
		clearFilters();
		setSelectedFile(null);
	}

	public void resetFilters() {
		clearFilters();
	}

	public void clearFileFilters() {
		clearFilters();
	}

	public void addFileFilter(FileFilter filter) {
		addFilter(filter);
	}

	/** Adds a filter and makes it the current one. */
	public void setFilter(FileFilter filter) {
		addFilter(filter);
		setFileFilter(filter);
	}

	/** Adds a filter for the extension (e.g. ".xml") with the given description. */
	public void addFilter(String extension, String description) {
		addExtensionFilter(extension, extension);
	}

	public void addFileFilter(String extension, String description) {
		addFilter(extension, description);
	}

	public void setSelectionMode(int mode) {
		setFileSelectionMode(mode);
	}

	public void setMode(int mode) {
		setFileSelectionMode(mode);
	}

	public void setApproveButtonText(String text) {
		setApproveText(text);
	}

	public void setAcceptAllFilterUsed(boolean used) {
		setAcceptAllFileFilterUsed(used);
	}

	public void setUseAllFilter(boolean used) {
		setAcceptAllFileFilterUsed(used);
	}

	public void setAllFilesOption(boolean used) {
		setAcceptAllFileFilterUsed(used);
	}

	public void setAcceptAll(boolean used) {
		setAcceptAllFileFilterUsed(used);
	}

	/** The folder to start in; null keeps the current one. */
	public void setStartFolder(File dir) {
		// Null is ignored, so callers can pass an optional folder without clearing the one already
		// kept.
		if (dir != null) {
			setCurrentDirectory(dir);
		}
	}

	public void setStartDirectory(File dir) {
		setStartFolder(dir);
	}

	public void setDirectory(File dir) {
		setStartFolder(dir);
	}

	public File getDirectory() {
		return getCurrentDirectory();
	}

	public void setMultiSelectionEnabled(boolean multi) {
		this.multiSelection = multi;
	}

	/** Whether saving over an existing file asks first. */
	public void setConfirmOverwrite(boolean confirm) {
		this.confirmOverwrite = confirm;
	}

	/** Shows the chooser; the chosen file is then {@link #getSelectedFile()}. */
	public File showDialog(Component parent, String title) {
		return chooseFile(parent, title);
	}

	/** Shows a save chooser; returns the chosen file, or null when cancelled. */
	public File showSaveDialog(Component parent, String title) {
		// Save mode is set before either branch. Only with confirmOverwrite does chooseSaveFile
		// run; otherwise the chooseFile path runs, which also honours multi-selection.
		setSaveMode(true);
		if (confirmOverwrite) {
			return chooseSaveFile(parent, title);
		}
		return chooseFile(parent, title);
	}

	/** Lets the user choose several files; an empty array when cancelled. */
	public File[] chooseFiles(Component parent, String title) {
		JFileChooser chooser = createChooser();
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(true);
		// Any result other than approval, including closing the dialog, returns an empty array
		// rather than null.
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return new File[0];
		}
		setCurrentDirectory(chooser.getCurrentDirectory());
		File[] files = chooser.getSelectedFiles();
		// When the chooser gives an empty array but has one selected file, that file is returned
		// as a one-element array.
		if (files.length == 0 && chooser.getSelectedFile() != null) {
			files = new File[] { chooser.getSelectedFile() };
		}
		// The first file is stored as the selected file for later reads.
		if (files.length > 0) {
			setSelectedFile(files[0]);
		}
		return files;
	}

	/** Chooses one file, or several when multi-selection is on (the first is returned). */
	@Override
	public File chooseFile(Component parent, String title) {
		if (multiSelection) {
			File[] files = chooseFiles(parent, title);
			// An empty array from a cancelled dialog becomes null, as for a single-file choice.
			return files.length == 0 ? null : files[0];
		}
		return super.chooseFile(parent, title);
	}

}
