/*
 * Offers only the file-to-file form of CopyFile, which opens and closes both files itself.
 */
package com.miretra.util.io;

import java.io.File;
import java.io.IOException;

/**
 * Copies a file to another when constructed (see {@link CopyFile}).
 */
public class FileCopy extends CopyFile {

	public FileCopy(File source, File target) throws IOException {
		super(source, target);
	}
}
