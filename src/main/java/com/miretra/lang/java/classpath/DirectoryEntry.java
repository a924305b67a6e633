/*
 * Handles class files kept as ordinary files in a folder tree. Folder walks the tree and hands
 * each class file and each valid bean definition XML file to a Loader as a DirectoryEntry. That
 * entry's path is relative to the folder, with '/' separators, and the file is found again by
 * joining that path to the folder.
 */
package com.miretra.lang.java.classpath;

import com.miretra.lang.java.beandef.SpringBeanSource;
import com.miretra.util.io.FileLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file in a folder of class files.
 */
public class DirectoryEntry extends ClassFileEntry {

	DirectoryEntry(Folder folder, String path) {
		super(folder, path);
	}

	public File getFile() {
		return new File(getEntry().getFile(), path);
	}

	protected long lastModified() {
		return getFile().lastModified();
	}

	public InputStream openStream() throws IOException {
		return new FileInputStream(getFile());
	}

	public String toString() {
		return getFile().getPath();
	}

	/**
	 * A folder holding class files, searched through all its sub-folders.
	 */
	public static class Folder extends ClasspathEntry {

		private final File
			dir;

		public Folder(Classpath owner, File dir, String moduleName, String label) {
			super(owner, moduleName, label);
			this.dir = dir;
		}

		public File getFile() {
			return dir;
		}

		public FileLocation getLocation() {
			return FileLocation.fromFile(dir);
		}

		public String toString() {
			return dir.getPath();
		}

		public void load(Loader loader, boolean reload) {
			scan(loader, dir, "");
		}

		private void scan(Loader loader, File folder, String prefix) {
			File[] files = folder.listFiles();
			// listFiles gives null for an unreadable folder, which is then skipped.
			for (int i = 0; files != null && i < files.length; i++) {
				String name = files[i].getName();
				if (files[i].isDirectory()) {
					scan(loader, files[i], prefix + name + "/");
				} else if (name.endsWith(".class")) {
					// Drops the six characters of ".class", so "a/b/C.class" under the folder is
					// loaded as class "a/b/C".
					loader.loadClass(prefix + name.substring(0, name.length() - 6), new DirectoryEntry(this, prefix + name));
				} else if (name.endsWith(".xml") && SpringBeanSource.isValidFile(files[i])) {
					loader.loadResource(prefix + name, new DirectoryEntry(this, prefix + name));
				}
			}
		}

		public ClassEntry findClass(String className) {
			// "a.b.C" becomes "a/b/C.class"; the result is null when no such file exists.
			String path = className.replace('.', '/') + ".class";
			return new File(dir, path).isFile() ? new DirectoryEntry(this, path) : null;
		}
	}
}
