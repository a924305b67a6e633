/*
 * Feeds the whole file through CRC32 in 8 KB blocks and returns the 32-bit value in a long, from 0
 * to 4294967295.
 */
package com.miretra.util.license;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;

/**
 * The checksum (CRC-32) of a file's content, as a licence's check-string records it.
 */
public class Checksum {

	public static long compute(String path) {
		CRC32 crc = new CRC32();
		try (InputStream in = new FileInputStream(path)) {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				crc.update(buffer, 0, n);
		} catch (IOException e) {
			// Unchecked, so callers need no throws clause; the IOException stays attached as the
			// cause.
			throw new UncheckedIOException("Cannot read " + path, e);
		}
		return crc.getValue();
	}
}
