/*
 * Both methods just forward to StreamUtil.close, so close and closeQuietly are the same.
 */
package com.miretra.util;

import java.io.Closeable;

/**
 * Quiet closing of streams and writers.
 */
public class IOUtils {

	public static void close(Closeable c) {
		StreamUtil.close(c);
	}

	public static void closeQuietly(Closeable c) {
		StreamUtil.close(c);
	}
}
