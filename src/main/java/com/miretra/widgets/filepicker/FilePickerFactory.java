package com.miretra.widgets.filepicker;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.options.Options;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Produces file pickers.
 * Settings that should be consistent across all pickers are set here.
 *
 */
public class FilePickerFactory {

    /** shared instance */
    private static FilePickerFactory instance;

    private JFileChooser chooser;

    /**
     * the options from which keyed pickers take their settings
     */
    private Options options = new Options();

    /** default initial folder, unless a more specific one is defined */
    private File currentDirectory = ApplicationContext.getDefaultDirectory();

    /**
     * @return the shared factory instance
     */
    static public FilePickerFactory getInstance() {
        if (instance == null) instance = new FilePickerFactory();
        return instance;
    }

    /**
     * A factory can be constructed for application-specific use
     */
    public FilePickerFactory() {
        // Starts in the user home. The default directory set above stays only if that value is
        // rejected.
        try {
            this.setCurrentDirectory(new File(System.getProperty("user.home")));
        } catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
        }
    }

    public void setCurrentDirectory(File currentDirectory) {
        // A null or non-directory value is logged and ignored, and the previous directory is kept.
        if (currentDirectory != null && currentDirectory.isDirectory()) {
            this.currentDirectory = currentDirectory;
        } else {
            HeadwayLogger.info("Bad current directory '" + currentDirectory + " passed to FilePickerFactory");
        }
    }

    public FilePicker createPicker() {
        FilePicker picker = new FilePicker(this);
        picker.setCurrentDirectory(currentDirectory);
        return picker;
    }

    /**
     * Creates a picker that uses preferences associated with the given key
     * @param key either null or a file picker key
     */
    public FilePicker createPicker(String key) {
        FilePicker picker = this.createPicker();

        if (key != null) {
            // Pickers with the same key share one child of the options, so they restore each
            // other's last location. A null key keeps nothing between uses.
            picker.setOptions(options.getChild(key));
        }
        return picker;
    }

    /**
     * the swing file chooser this factory uses
     *
     */
    public synchronized JFileChooser getChooser() {
        // One chooser serves every picker of this factory, which is why configureChooser clears it
        // before each use.
        if (chooser == null) chooser = new JFileChooser();
        return chooser;
    }

    public JFileChooser createChooser() {
        // Unlike getChooser, returns a new chooser that is not shared.
        return new JFileChooser();
    }

    /**
     * Sets the options this factory uses when creating new file pickers
     *
     * @param options  the options must not be null
     */
    public void setOptions(Options options) {
        if (options == null) throw new IllegalArgumentException("FilePickerFactory: Options cannot be null");
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

	/**
	 * Returns the root directory on this machine (typically "c:" or "/").
	 * If no root directory could be found, returns null.
	 */
	public static File findRootDirectory() {
		try {
			// "c:" is tried first, so where it exists it wins over "/".
			File c = new File("c:");
			if (c.exists()) return c;
		} catch (Exception e) {
		}
		try {
			File c = new File("/");
			if (!c.exists()) return null;
			return c;
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * Tries base_name, then base_name_2, up to base_name_(max-1). With max 4 the names are "a",
	 * "a_2" and "a_3". Returns null if all of them exist or if max is 1 or less.
	 */
	public static File uniqueFile(File cd, String base_name, int max) {
		for (int i = 1; i < max; i++) {
			String s = base_name;
			if (i > 1) s += "_" + i;
			File f = new File(cd, s);
			if (!f.exists()) return f;
		}
		return null;
	}

}
