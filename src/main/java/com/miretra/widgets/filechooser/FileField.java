/*
 * Adds nothing to FileChooserField beyond its constructor.
 */
package com.miretra.widgets.filechooser;

/**
 * {@link FileChooserField} under the name its callers give it.
 */
public class FileField extends FileChooserField {

	public FileField(FileChooserHelper chooser) {
		super(chooser);
	}

}
