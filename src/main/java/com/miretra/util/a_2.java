/*
 * Closes a Closeable when it is not null and swallows any IOException from close, the same as
 * StreamUtil.close.
 */
package com.miretra.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet closing of streams in finally blocks.
 */
public class a_2 {

	/** Closes the stream if there is one, ignoring a failure to close. */
	public static void a(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more can be done while cleaning up
			}
		}
	}
}
