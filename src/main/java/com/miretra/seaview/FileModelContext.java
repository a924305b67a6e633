package com.miretra.seaview;

import java.io.File;

/**
 * A model context limited to one file: the scope a user picked inside a project.
 */
public interface FileModelContext extends ModelContext {

	/** The file this context is limited to. */
	File getFile();
}
