/*
 * Streams each zip entry into a file under the destination directory. Every entry's canonical path
 * is checked against the canonical destination first, and directories are created as the entries
 * need them.
 */
package com.miretra.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking of zip archives.
 */
public class ZipUnpacker {

	/** Unpacks a zip file into a directory; entries that would land outside it are refused. */
	public static void unpack(File zip, File destDir) throws IOException {
		File root = destDir.getCanonicalFile();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				File target = new File(root, e.getName()).getCanonicalFile();
				// Path.startsWith compares whole name elements, so an entry resolving to a sibling
				// such as dest2 does not count as inside dest. A refused entry stops the
				// unpacking, and files already written stay.
				if (!target.toPath().startsWith(root.toPath()))
					throw new IOException("Zip entry outside the target directory: " + e.getName());
				if (e.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					for (int n = in.read(buffer); n > 0; n = in.read(buffer))
						out.write(buffer, 0, n);
				}
			}
		}
	}
}
