/*
 * A SourceRoot type, taken by SourceLocator, that adds nothing of its own.
 */
package com.miretra.util.source;

import java.io.File;

/**
 * A directory or source archive to locate class sources in.
 */
public class SourceDirectory extends SourceRoot {

	public SourceDirectory(File dir) {
		super(dir);
	}

}
