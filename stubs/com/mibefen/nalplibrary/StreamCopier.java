/*
 * STAND-IN, not the real library. The NALP licence library (com.mibefen.nalplibrary) is native
 * code that cannot be had. This stand-in has no native library and refuses every licence.
 */
package com.mibefen.nalplibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream on construction; neither stream is closed.
 */
public class StreamCopier {

	public StreamCopier(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		out.flush();
	}
}
