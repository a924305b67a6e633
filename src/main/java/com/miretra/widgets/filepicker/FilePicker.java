package com.miretra.widgets.filepicker;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Platform;
import com.miretra.util.io.ExtensionSpec;
import com.miretra.util.options.Options;
import com.miretra.widgets.ExtensionFileFilter;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * An object that finds files/folders using a file chooser. FilePicker instances
 * are created using a {@link FilePickerFactory}.
 *
 */
public class FilePicker {

	/**
	 * Key under which the last directory is stored in the picker's options.
	 */
	public static final String LAST_DIR_KEY = "last-dir";

	/**
	 * Key under which the last file's name is stored, without its directory.
	 */
	public static final String LAST_FILE_KEY = "last-file";

	/** the factory that owns this picker */
	private final FilePickerFactory factory;

	/** the file filters used */
	private final List filters = new ArrayList();

	/** the selection mode */
	private int fileSelectionMode = JFileChooser.FILES_ONLY;

	/** whether the accept all filter is used */
	private boolean acceptAllFileFilterUsed;

	private boolean saveMode = false;

	/** the current directory */
	private File currentDirectory = null;

	/** the currently selected file */
	private File selectedFile = null;

	/** the selected file filter */
	private FileFilter fileFilter;

	/** optionally used to store information between invocations */
	private Options options;

	private String defaultFileName;

	FilePicker(FilePickerFactory factory) {
		this.factory = factory;
		initDefaults();
	}

	private void initDefaults() {
		// A missing directory also drops the selected file, which was picked in it.
		if (currentDirectory != null && !currentDirectory.exists()) {
			currentDirectory = null;
			selectedFile = null;
		}
		if (selectedFile != null && !selectedFile.exists()) {
			selectedFile = null;
		}
		// Only reached when no directory survives. The directory ends up as the user home, because
		// that is assigned after the default directory.
		if (currentDirectory == null) {
			currentDirectory = ApplicationContext.getDefaultDirectory();
			try {
				setCurrentDirectory(new File(System.getProperty("user.home")));
			} catch (Exception ignore) {
				HeadwayLogger.logStackTrace(ignore);
			}
		}
	}

	public void setFileSelectionMode(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}

	public int getFileSelectionMode() {
		return fileSelectionMode;
	}

	public boolean getAcceptAllFileFilterUsed() {
		return acceptAllFileFilterUsed;
	}

	public void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed) {
		this.acceptAllFileFilterUsed = acceptAllFileFilterUsed;
	}

	public boolean isSaveMode() {
		return saveMode;
	}

	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}

	public void setDefaultFileName(String defaultFileName) {
		this.defaultFileName = defaultFileName;
	}

	public String getDefaultFileName() {
		return defaultFileName;
	}

    /**
	 * Removes all filters
	 */
	public void clearFilters() {
		filters.clear();
	}

	/**
	 * The first filter added becomes the selected filter.
	 */
	public void addFileFilter(FileFilter fileFilter) {
		filters.add(fileFilter);
		if (filters.size() == 1) {
			setFileFilter(fileFilter);
		}
	}

	public void addExtensionFilter(String extension, String description) {
		addExtensionFilter(new ExtensionSpec(true, false, extension), description);
	}

	private void addExtensionFilter(ExtensionSpec extensionSpec, String description) {
		addFileFilter(new ExtensionFileFilter(extensionSpec, description));
	}

	public int getFilterCount() {
		return filters.size();
	}

	public FileFilter getFilter(int i) {
		return (FileFilter) filters.get(i);
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(File currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	public File getSelectedFile() {
		return selectedFile;
	}

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }

	/**
	 * @return Returns the fileFilter.
	 */
	public FileFilter getFileFilter() {
		return fileFilter;
	}
	/**
	 * @param fileFilter The fileFilter to set.
	 */
	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	/**
	 * The chooser comes from the factory and is shared, so every call reconfigures it fully.
	 */
	public JFileChooser createChooser() {
		JFileChooser chooser = factory.getChooser();
		configureChooser(chooser);
		return chooser;
	}

	/**
	 * Configures a java file chooser according to the settings on this object
	 */
	public void configureChooser(final JFileChooser chooser) {
		/**
		 * the chooser is shared and keeps its settings between invocations,
		 * so clear the current dir, selected file and filter
		 */
		chooser.setCurrentDirectory(null);
		chooser.setSelectedFile(null);
		chooser.setFileFilter(null);

		chooser.setFileSelectionMode(getFileSelectionMode());

		/**
		 * Wipe existing filters
		 *
		 */
		FileFilter[] existingFilters = chooser.getChoosableFileFilters();
		for (int i = 0; i < existingFilters.length; i++) {
			chooser.removeChoosableFileFilter(existingFilters[i]);
		}
		for (int i = 0; i < filters.size(); i++) {
			chooser.addChoosableFileFilter((FileFilter) filters.get(i));
		}

		// With no filters the accept-all filter is forced on, so the chooser always has a filter
		// to show.
		chooser.setAcceptAllFileFilterUsed(filters.isEmpty() || acceptAllFileFilterUsed);
		// Single selection is the default; chooseMultipleFiles turns it on after configuring.
		chooser.setMultiSelectionEnabled(false);
		// Run again so a directory or file deleted since the last use is dropped before it reaches
		// the chooser.
		initDefaults();
		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		if (selectedFile != null) {
			chooser.setSelectedFile(selectedFile);
		}
		if (fileFilter != null) {
			chooser.setFileFilter(fileFilter);
		}
        // make sure we change the selected file to blank when the directory changes.
        chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY,
                                          new PropertyChangeListener() {
                                              /**
                                               * This method gets called when a bound property is changed.
                                               * @param evt A PropertyChangeEvent object describing the event source and the property that has changed.
                                               */
                                              public void propertyChange(PropertyChangeEvent evt) {
                                                // On platforms that need it, a directory change
                                                // blanks the file name so the previous name is not
                                                // carried into the new folder.
                                                if (Platform.getInstance().needsSelectionReset())
                                                    chooser.setSelectedFile(new File(""));
                                              }
                                          });
	}

	public File showDialog(Component parent, String title) {
		JFileChooser fc = createChooser();
		fc.setDialogTitle(title);
		int result = saveMode ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
		// The location is remembered only on approval; a cancel returns null and changes nothing.
		if (result == JFileChooser.APPROVE_OPTION) {
			rememberLocation(fc);
			return fc.getSelectedFile();
		} else {
			return null;
		}
	}

	public File[] chooseMultipleFiles(Component parent, String title) {
		JFileChooser fc = createChooser();
		fc.setDialogTitle(title);
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			rememberLocation(fc);
			return fc.getSelectedFiles();
		} else {
			return null;
		}
	}

	/**
	 * Always shows a save dialog with the overwrite prompt, whatever saveMode holds.
	 */
	public File chooseFile(Component parent, String title) {
		return chooseFileWithConfirm(parent, title, true);
	}

    public static void main(String args[]) {
        try {
            UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
            FilePicker picker = new FilePicker(FilePickerFactory.getInstance());
            picker.addExtensionFilter(".java.hsp", "test extension");
            picker.setSaveMode(true);
            File file = picker.chooseFile(null, "hit me!");
            HeadwayLogger.info("File name is: " + file.getAbsolutePath());
        } catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
        }
    }
    
	/**
	 * Allows the user to choose a file, and re-prompts if the file exists; also
	 * adds extensions if necessary.
	 */
	private File chooseFileWithConfirm(Component parent, String title,
			boolean appendExtensionOnPartialMatch) {
		JFileChooser fc = createChooser();
		fc.setDialogTitle(title);
		File file = showSaveDialogWithOverwrite(parent, fc, appendExtensionOnPartialMatch);
		if (file != null) {
			rememberLocation(fc);
		} 
		return file;
	}

	/**
	 * Shows the save dialog and asks before returning an existing file. No shows the dialog again,
	 * Cancel gives null, and any other answer returns the file.
	 */
	private File showSaveDialogWithOverwrite(Component parent, JFileChooser fc, boolean partialExtMatch) {
		// The default name goes into the chooser's current directory and replaces any remembered
		// selection.
		if (getDefaultFileName() != null) {
			fc.setSelectedFile(new File(fc.getCurrentDirectory(), getDefaultFileName()));
		}
		int saveResult = fc.showSaveDialog(parent);

		if (saveResult == JFileChooser.APPROVE_OPTION) {
			File selectedEvenIfNonExistent = applyExtension(fc.getSelectedFile(), fc,
					partialExtMatch);
			// The check runs on the name with the extension added, because that is the file that
			// will be returned.
			if (selectedEvenIfNonExistent.exists()) {
				int confirmOverwrite = JOptionPane.showConfirmDialog(parent, "File "
						+ selectedEvenIfNonExistent + " already exists. Overwrite?", fc
						.getDialogTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
				if (confirmOverwrite == JOptionPane.NO_OPTION) {
					return showSaveDialogWithOverwrite(parent, fc, partialExtMatch);
				} else if (confirmOverwrite == JOptionPane.CANCEL_OPTION) {
					return null;
				} else {
					return selectedEvenIfNonExistent; 
				}
			} else {
				return selectedEvenIfNonExistent; 
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the file to use after adding the current filter's extension. With any other kind of
	 * filter the chooser's file is returned as chosen.
	 */
	private File applyExtension(File selectedFile, JFileChooser fc,
			boolean partialExtensionMatch) {
		File applied = fc.getSelectedFile();
		FileFilter curFilter = fc.getFileFilter();
		if (curFilter instanceof ExtensionFileFilter) {
			String ext = ((ExtensionFileFilter) curFilter).getExtension();
			// Filters may give the extension with or without a leading dot; both end up dotted.
			if (ext.charAt(0) != '.')
				ext = "." + ext;
			if (partialExtensionMatch) {
				String name = applied.getName();

				// see if we see enough of the extension to know if it is the
				// extension
				// or not - this frees up incomplete file extensions
				StringBuffer leftover = new StringBuffer();
				// Trims one trailing character of the extension at a time until the name ends with
				// what is left, collecting the trimmed characters. With ".java.hsp": "foo.java"
				// collects ".hsp" and becomes "foo.java.hsp", "foo.java.h" collects "sp", and
				// "foo" gets the whole extension.
				for (String partial = ext; partial.length() > 0 && !name.endsWith(partial); partial = partial
						.substring(0, partial.length() - 1)) {
					leftover.insert(0, partial.charAt(partial.length() - 1));
				}
				if (leftover.length() > 0) {
					applied = new File(selectedFile.getParentFile(), selectedFile.getName()
							+ leftover);
					fc.setSelectedFile(selectedFile);
				}
			} else if (selectedFile.getName().indexOf('.') == -1) {
				// Without partial matching the extension is added only when the name has no dot at
				// all, so "a.txt" stays as typed.
				applied = new File(selectedFile.getParentFile(), selectedFile.getName() + ext);
				fc.setSelectedFile(selectedFile);
			}
		}
		return applied;
	}

	/**
	 * Stores for later retrieval this location as the last use, for future
	 * reference
	 */
	private void rememberLocation(JFileChooser fc) {
		// Also moves the factory's directory, so pickers created afterwards start here.
		setSelectedFile(fc.getSelectedFile());
		setCurrentDirectory(fc.getCurrentDirectory());
		factory.setCurrentDirectory(fc.getCurrentDirectory());
		setFileFilter(fc.getFileFilter());
		saveLocation();
	}

	public Options getOptions() {
		return options;
	}

	/**
	 * Restores the last directory only if it still exists as a directory, and the last file only
	 * if it exists inside it. Read errors are ignored and leave the current values.
	 */
	public void setOptions(Options options) {
		this.options = options;
		if (options != null) {
			try {
				if (options.getString(LAST_DIR_KEY) != null) {
					File lastDir = new File(options.getString(LAST_DIR_KEY));
					if (lastDir.exists() && lastDir.isDirectory()) {
						setCurrentDirectory(lastDir);
						String lastFile = options.getString(LAST_FILE_KEY);
						if (lastFile != null) {
							// Only the name is stored, so it is resolved against the stored
							// directory.
							File f = new File(lastDir, lastFile);
							if (f.exists()) {
								setSelectedFile(f);
							}
						}
					}
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Saves the location and name of current directory and file to options.
	 * Normally called automatically
	 */
	private void saveLocation() {
		// Nothing is kept without options. With no selected file the directory is still written
		// and the file key keeps its old value.
		if (options != null) {
			try {
				options.put(LAST_DIR_KEY, getCurrentDirectory().getAbsolutePath());
				options.put(LAST_FILE_KEY, getSelectedFile().getName());
			} catch (Exception e) {
			}
		}
	}

}
