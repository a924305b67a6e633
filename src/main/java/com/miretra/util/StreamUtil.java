/*
 * Static helpers that close streams without throwing and that check, before use, whether a file or
 * URL can be read. closeQuietly does exactly what close does.
 */
package com.miretra.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Closing of streams and readers in finally blocks, where a failure to close must not hide the
 * outcome of the work done.
 */
public class StreamUtil {

	/** Closes it if there is one; a failure to close is ignored. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// the data was already handled; nothing more to do
			}
		}
	}

	/** Checks that a resource (URL or file) exists and can be read; an IOException when not. */
	public static void verify(Object resource) throws IOException {
		if (resource == null)
			throw new FileNotFoundException("No resource");
		if (resource instanceof File) {
			// A File is only checked for read permission and is never opened.
			if (!((File) resource).canRead())
				throw new FileNotFoundException(resource.toString());
		} else {
			// Anything else is taken by its text as a URL, so a malformed string fails here with
			// MalformedURLException, which is an IOException.
			URL url = resource instanceof URL ? (URL) resource : new URL(resource.toString());
			try (InputStream in = url.openStream()) {
				// Reading one byte makes the connection actually open. An empty resource still
				// passes, because read then just returns -1.
				in.read();
			}
		}
	}

	public static void closeQuietly(Closeable c) {
		close(c);
	}
}
