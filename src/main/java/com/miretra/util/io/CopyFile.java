/*
 * All the work happens inside the constructors, so building the object is the copy itself; the
 * three forms end in one shared loop, and only streams this class opened are closed.
 */
package com.miretra.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or stream when constructed. Files given by name are opened and closed here; given
 * streams are read to the end and left open. The target file is created or overwritten.
 */
public class CopyFile {

	public CopyFile(File source, File target) throws IOException {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
		}
	}

	public CopyFile(File source, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(source)) {
			copy(in, out);
		}
	}

	public CopyFile(InputStream in, OutputStream out) throws IOException {
		copy(in, out);
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes writes
		// nothing and the loop goes on.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			out.write(buffer, 0, n);
		// Flushing pushes buffered bytes on even when the caller keeps the output open.
		out.flush();
	}
}
