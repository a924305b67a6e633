/*
 * Reads one classpath entry into two maps for the model builder. open checks that the entry exists
 * and opens an archive, read makes the entry call back loadClass and loadResource, and close
 * releases the archive. open must come first, since read does nothing while present is false. The
 * maps keep the order in which files were met.
 */
package com.miretra.lang.java.classpath;

import com.miretra.lang.java.ClassRef;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.progress.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the class files of one classpath entry, by class, for the model builder. An entry whose
 * folder or archive does not exist is reported in the log and yields no classes.
 */
public class ClasspathReader implements Loader {

	private final ClasspathEntry
		entry;

	private final Classpath.Settings
		settings;

	private final Map<ClassRef, ClassFileEntry>
		classEntries = new LinkedHashMap<>();

	private final Map<String, ClassFileEntry>
		entriesByName = new LinkedHashMap<>();

	/**
	 * Set by open. It is also false for an entry with no file, such as a dummy entry, which is
	 * skipped without a warning.
	 */
	private boolean
		present;

	public ClasspathReader(ClasspathEntry entry, Classpath.Settings settings) {
		this.entry = entry;
		this.settings = settings;
	}

	/**
	 * Opens an archive for reading; reports an entry that names nothing on disk.
	 */
	public void open() throws IOException {
		File file = entry.getFile();
		present = file != null && file.exists();
		if (file != null && !present) {
			HeadwayLogger.warning("Classpath entry not found: " + file.getAbsolutePath());
		}
		if (present && entry instanceof JarEntry.Archive) {
			((JarEntry.Archive) entry).open();
		}
	}

	/**
	 * Lists the entry's class files; a class listed twice keeps its first file.
	 */
	public void read(ProgressMonitor progress) {
		if (!present) {
			return;
		}
		if (entry instanceof JarEntry.Archive) {
			((JarEntry.Archive) entry).load(this, false, settings != null && settings.isParseArchiveInArchive());
		} else {
			entry.load(this, false);
		}
	}

	public void loadClass(String className, ClassFileEntry file) {
		// Keys carry the entry's module, so the same class name in two modules gives two keys.
		classEntries.putIfAbsent(ClassRef.of(entry.getModuleName(), className), file);
	}

	public void loadResource(String name, ClassFileEntry file) {
		entriesByName.putIfAbsent(name, file);
	}

	/**
	 * The class files read, by class (in the entry's module).
	 */
	public Map<ClassRef, ClassFileEntry> getClassEntries() {
		return classEntries;
	}

	/**
	 * The other files kept (bean definition files), by name.
	 */
	public Map<String, ClassFileEntry> getEntriesByName() {
		return entriesByName;
	}

	public void close() {
		if (entry instanceof JarEntry.Archive) {
			((JarEntry.Archive) entry).close();
		}
	}
}
