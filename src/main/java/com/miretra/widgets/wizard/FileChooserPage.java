/*
 * Embeds a given JFileChooser in the centre of a wizard page, with its own buttons hidden, and
 * passes file selection to and from it.
 */
package com.miretra.widgets.wizard;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A wizard page made of a file chooser shown in place (without its own approve and cancel
 * buttons); the page's choice is the chooser's selected file.
 */
public class FileChooserPage extends WizardPage {

	protected final JFileChooser fileChooser;

	public FileChooserPage(JFileChooser fileChooser) {
		super(true);
		this.fileChooser = fileChooser;
		fileChooser.setControlButtonsAreShown(false);
		add(fileChooser, BorderLayout.CENTER);
	}

	/** Shows the file, and its folder, as chosen. */
	public void selectFile(File file) {
		// For a folder in a mode that can select folders, the view opens on the folder's parent so
		// the folder shows as an entry. A root with no parent opens on itself. In FILES_ONLY mode
		// the chooser handles the folder on its own.
		if (file.isDirectory() && fileChooser.getFileSelectionMode() != JFileChooser.FILES_ONLY)
			fileChooser.setCurrentDirectory(file.getParentFile() != null ? file.getParentFile() : file);
		fileChooser.setSelectedFile(file);
	}

	/** The chosen file, or null when none is chosen. */
	public File getSelectedFile() {
		return fileChooser.getSelectedFile();
	}
}
