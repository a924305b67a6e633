/*
 * Reads class and XML files from zip archives. Archive holds the ZipFile while open; load
 * enumerates its entries and passes each class or XML file to a Loader as a JarEntry, descending
 * into nested archives when asked. A top-level JarEntry streams through the archive's ZipFile, so
 * the archive must be open when openStream runs. A nested one, or one from findClass, carries its
 * own bytes.
 */
package com.miretra.lang.java.classpath;

import com.miretra.util.io.FileLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file in an archive (jar, zip, war, ear). A file of an archive nested in the archive holds its
 * bytes, read as the outer archive was loaded.
 */
public class JarEntry extends ClassFileEntry {

	private final ZipEntry
		zipEntry;

	/**
	 * Non-null for files of nested archives and those found by findClass; openStream then serves
	 * these bytes.
	 */
	private final byte[]
		bytes;

	JarEntry(Archive archive, String path, ZipEntry zipEntry, byte[] bytes) {
		super(archive, path);
		this.zipEntry = zipEntry;
		this.bytes = bytes;
	}

	public File getFile() {
		return getEntry().getFile();
	}

	protected long lastModified() {
		return zipEntry.getTime();
	}

	public InputStream openStream() throws IOException {
		return bytes != null ? new ByteArrayInputStream(bytes) : ((Archive) getEntry()).open(zipEntry);
	}

	public String toString() {
		// Shown as the archive path, "!/" and the path inside, e.g. "lib/a.jar!/a/B.class".
		return getEntry().getFile().getPath() + "!/" + path;
	}

	/**
	 * An archive of class files. It is open between {@link #open()} and {@link #close()}, or
	 * while it loads.
	 */
	public static class Archive extends ClasspathEntry {

		private final File
			file;

		private ZipFile
			zipFile;

		public Archive(Classpath owner, File file, String moduleName, String label) {
			super(owner, moduleName, label);
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		public FileLocation getLocation() {
			return FileLocation.fromFile(file);
		}

		public String toString() {
			return file.getPath();
		}

		public boolean isOpen() {
			return zipFile != null;
		}

		public void open() throws IOException {
			// Opening twice keeps the first ZipFile.
			if (zipFile == null) {
				zipFile = new ZipFile(file);
			}
		}

		public void close() {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					com.miretra.logging.HeadwayLogger.warning("Non-critical error closing " + file + ": " + e);
				}
				// Reset even after a failed close, so isOpen reports closed and a later open
				// starts afresh.
				zipFile = null;
			}
		}

		InputStream open(ZipEntry entry) throws IOException {
			if (zipFile == null) {
				throw new IllegalStateException("Archive " + file + " is not open");
			}
			return zipFile.getInputStream(entry);
		}

		public void load(Loader loader, boolean reload) {
			load(loader, reload, false);
		}

		/**
		 * With nested true, the classes of archives inside this one are loaded too.
		 */
		public void load(Loader loader, boolean reload, boolean nested) {
			// Remembers the caller's state. An archive opened by ClasspathReader.open stays open
			// for later reads, while one opened only here is closed at the end.
			boolean wasOpen = isOpen();
			try {
				open();
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (nested && isArchive(entry.getName())) {
						try (JarInputStream in = new JarInputStream(zipFile.getInputStream(entry))) {
							loadNested(loader, in);
						}
					} else {
						add(loader, entry, null);
					}
				}
			} catch (IOException e) {
				// Read failures become unchecked, so callers of load see an IllegalStateException
				// rather than an IOException.
				throw new IllegalStateException("Cannot read archive " + file + ": " + e.getMessage(), e);
			} finally {
				if (!wasOpen) {
					close();
				}
			}
		}

		private void loadNested(Loader loader, JarInputStream in) throws IOException {
			ZipEntry entry;
			while ((entry = in.getNextJarEntry()) != null) {
				if (isArchive(entry.getName())) {
					// A nested archive is read fully into memory and walked in turn, to any depth.
					loadNested(loader, new JarInputStream(new ByteArrayInputStream(in.readAllBytes())));
				} else if (entry.getName().endsWith(".class") || entry.getName().endsWith(".xml")) {
					add(loader, entry, in.readAllBytes());
				}
			}
		}

		private void add(Loader loader, ZipEntry entry, byte[] bytes) {
			String name = entry.getName();
			if (name.endsWith(".class")) {
				String className = name.substring(0, name.length() - 6);
				// classes of a web archive sit under WEB-INF/classes
				if (className.startsWith("WEB-INF/classes/")) {
					// 16 is the length of "WEB-INF/classes/". So "WEB-INF/classes/a/B.class" loads
					// as class "a/B", while the JarEntry keeps the full path.
					className = className.substring(16);
				}
				loader.loadClass(className, new JarEntry(this, name, entry, bytes));
			} else if (name.endsWith(".xml")) {
				loader.loadResource(name, new JarEntry(this, name, entry, bytes));
			}
		}

		private static boolean isArchive(String name) {
			String lower = name.toLowerCase();
			return lower.endsWith(".jar") || lower.endsWith(".war") || lower.endsWith(".ear") || lower.endsWith(".zip");
		}

		public ClassEntry findClass(String className) {
			String path = className.replace('.', '/') + ".class";
			// Opens its own ZipFile and reads the bytes before closing it, so the result works
			// whether or not the archive is open. A read error yields null, as a missing class
			// does.
			try (ZipFile zip = new ZipFile(file)) {
				ZipEntry entry = zip.getEntry(path);
				return entry == null ? null : new JarEntry(this, path, entry, zip.getInputStream(entry).readAllBytes());
			} catch (IOException e) {
				return null;
			}
		}
	}
}
