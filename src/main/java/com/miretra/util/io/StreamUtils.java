/*
 * Hands the copy to CopyFile's shared loop, which reads 8 KB blocks and flushes the output at the
 * end.
 */
package com.miretra.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public class StreamUtils {

	/** Copies the input to its end into the output; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		CopyFile.copy(in, out);
	}
}
