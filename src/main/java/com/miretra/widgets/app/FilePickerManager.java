/*
 * A holder that cannot be instantiated. Its getInstance hands back FilePickerFactory's own shared
 * instance and adds nothing of its own.
 */
package com.miretra.widgets.app;

import com.miretra.widgets.filepicker.FilePickerFactory;

/**
 * Gives the application's file picker factory, which remembers the folders the pickers used.
 */
public final class FilePickerManager {

	private FilePickerManager() {
	}

	public static FilePickerFactory getInstance() {
		return FilePickerFactory.getInstance();
	}

}
