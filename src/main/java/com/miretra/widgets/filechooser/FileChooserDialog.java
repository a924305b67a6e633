/*
 * Adds nothing to FileChooser; FileChooserFactory keeps one of these per key.
 */
package com.miretra.widgets.filechooser;

/**
 * {@link FileChooser} under the name its callers give it.
 */
public class FileChooserDialog extends FileChooser {

	FileChooserDialog(ChooserFactory factory) {
		super(factory);
	}

}
