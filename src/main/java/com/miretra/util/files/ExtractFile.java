/*
 * One static method copies a class path resource to a file and returns the file's path, turning
 * any I/O failure into an UncheckedIOException.
 */
package com.miretra.util.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Copies a resource of the class path (e.g. a native library) to a file, so that it can be loaded
 * from disk.
 */
public class ExtractFile {

	/**
	 * Extracts resourceFolder + resourceName into the target directory (the temporary directory
	 * when null) as fileName, and returns the file's path. An existing file is kept unless
	 * overwrite is set.
	 */
	public static String extract(boolean overwrite, File targetDir, String resourceFolder, String resourceName,
			String fileName) {
		File dir = targetDir != null ? targetDir : new File(System.getProperty("java.io.tmpdir"));
		File target = new File(dir, fileName);
		// An existing file is returned without checking its content, so a stale copy stays until
		// overwrite is set.
		if (target.exists() && !overwrite)
			return target.getPath();
		// A trailing slash is added. An empty folder becomes "/", so the name is then looked up
		// from the class path root rather than from this class's package.
		String folder = resourceFolder.endsWith("/") ? resourceFolder : resourceFolder + "/";
		try (InputStream in = ExtractFile.class.getResourceAsStream(folder + resourceName)) {
			if (in == null)
				throw new IOException("No resource " + folder + resourceName);
			// Missing directories are created only after the resource is known to exist. A failure
			// to create them shows up when the file is opened.
			dir.mkdirs();
			try (OutputStream out = new FileOutputStream(target)) {
				in.transferTo(out);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot extract " + resourceName, e);
		}
		return target.getPath();
	}
}
