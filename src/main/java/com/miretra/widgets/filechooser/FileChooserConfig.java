/*
 * Adds nothing to FileChooser; FileChooserFactory.createConfig builds it.
 */
package com.miretra.widgets.filechooser;

/**
 * {@link FileChooser} under the name its callers give it.
 */
public class FileChooserConfig extends FileChooser {

	FileChooserConfig(ChooserFactory factory) {
		super(factory);
	}

}
