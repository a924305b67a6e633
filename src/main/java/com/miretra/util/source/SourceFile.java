package com.miretra.util.source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A source file found for a class: a file on disk or an entry of a source archive, with the line
 * to show (-1 for none).
 */
public class SourceFile extends SourceLocation {

	private final File file;
	private final String entry;
	private int line = -1;

	/** A file on disk. */
	public SourceFile(File file) {
		this(file, null);
	}

	/** An entry of an archive (entry null for a plain file). */
	public SourceFile(File file, String entry) {
		this.file = file;
		this.entry = entry;
	}

	public File getFile() {
		return file;
	}

	/** The entry of the archive the source is in; null for a plain file. */
	public String getEntry() {
		return entry;
	}

	public InputStream openStream() throws IOException {
		if (entry == null)
			return new FileInputStream(file);
		ZipFile zip = new ZipFile(file);
		ZipEntry e = zip.getEntry(entry);
		if (e == null) {
			zip.close();
			throw new IOException(entry + " not found in " + file);
		}
		return new java.io.FilterInputStream(zip.getInputStream(e)) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}

	/** The whole text (UTF-8). */
	public String getContent() throws IOException {
		try (InputStream in = openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The size in bytes. */
	public long getSize() {
		if (entry == null)
			return file.length();
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry e = zip.getEntry(entry);
			return e != null ? e.getSize() : 0;
		} catch (IOException ex) {
			return 0;
		}
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	/** True when both are the same file (or the same archive entry). */
	public boolean matches(SourceFile other) {
		return other != null && file.equals(other.file) && java.util.Objects.equals(entry, other.entry);
	}

	@Override
	public String toString() {
		return entry == null ? file.getPath() : file.getPath() + "!/" + entry;
	}
}
