/*
 * Adds nothing to FileChooser; FileChooserFactory.createOptions builds it with the shared factory.
 */
package com.miretra.widgets.filechooser;

/**
 * {@link FileChooser} under the name its callers give it.
 */
public class FileChooserOptions extends FileChooser {

	FileChooserOptions(ChooserFactory factory) {
		super(factory);
	}

}
