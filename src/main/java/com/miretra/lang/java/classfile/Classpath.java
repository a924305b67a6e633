package com.miretra.lang.java.classfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of folders and archives of class files.
 */
public class Classpath {

	private final List<ClasspathEntry>
		entries = new ArrayList<>();

	public Classpath() {
	}

	public Classpath(Classpath other) {
		if (other != null) {
			for (ClasspathEntry entry : other.entries) {
				add(entry);
			}
		}
	}

	public static Classpath create() {
		return new Classpath();
	}

	public static Classpath empty() {
		return new Classpath();
	}

	/**
	 * A folder becomes a {@link DirectoryEntry}, any other file an archive.
	 */
	public ClasspathEntry createEntry(File file, String module) {
		return file.isDirectory()
			? new DirectoryEntry(this, null, file, module)
			: EntryFactory.create(this, null, file, module);
	}

	public void add(ClasspathEntry entry) {
		entry.setClasspath(this);
		entries.add(entry);
	}

	/**
	 * Adds a {@link ClasspathEntry}, or a File made into one with the given module.
	 */
	public void add(Object entryOrFile, String module) {
		insert(entries.size(), entryOrFile, module);
	}

	public void insert(int index, Object entryOrFile, String module) {
		ClasspathEntry entry = entryOrFile instanceof ClasspathEntry
			? (ClasspathEntry) entryOrFile
			: createEntry((File) entryOrFile, module);
		entry.setClasspath(this);
		entries.add(index, entry);
	}

	/**
	 * Removes an entry, or the entry of a file.
	 */
	public boolean remove(Object entryOrFile) {
		if (entryOrFile instanceof File) {
			int index = indexOf((File) entryOrFile);
			return index >= 0 && entries.remove(index) != null;
		}
		return entries.remove(entryOrFile);
	}

	/**
	 * Adds an entry for each path, resolved against base when relative, keeping the path as written.
	 * With mustExist, paths naming no file are left out. The written path of each added file is put
	 * in the map, which {@link #resolvePaths} reads afterwards.
	 */
	public void addEntries(String[] paths, File base, boolean mustExist, String module, Map<String, String> written) {
		for (String path : paths) {
			File file = new File(path);
			if (!file.isAbsolute() && base != null) {
				file = new File(base, path);
			}
			if (mustExist && !file.exists()) {
				continue;
			}
			ClasspathEntry entry = createEntry(file, module);
			entry.setPath(path);
			add(entry);
			written.put(file.getAbsolutePath(), path);
		}
	}

	/**
	 * Sets the path each entry is written with: the one the map holds for its file, else the file's
	 * path relative to base when the file lies under base, else its absolute path. Paths so made are
	 * put in the map.
	 */
	public void resolvePaths(File base, Map<String, String> written) {
		String prefix = base == null ? null : base.getAbsolutePath() + File.separator;
		for (ClasspathEntry entry : entries) {
			String key = entry.getFile().getAbsolutePath();
			String path = written.get(key);
			if (path == null) {
				path = prefix != null && key.startsWith(prefix) ? key.substring(prefix.length()) : key;
				written.put(key, path);
			}
			entry.setPath(path);
		}
	}

	public boolean contains(File file) {
		return indexOf(file) >= 0;
	}

	private int indexOf(File file) {
		for (int i = 0; i < entries.size(); i++) {
			if (file.getAbsoluteFile().equals(entries.get(i).getFile().getAbsoluteFile())) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(ClasspathEntry entry) {
		return entries.indexOf(entry);
	}

	public int size() {
		return entries.size();
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ClasspathEntry getEntry(int i) {
		return entries.get(i);
	}

	/**
	 * The file at a path ("a/b/C.class") in the first entry that holds it, or null.
	 */
	public ClassFileSource findSource(String path) {
		for (ClasspathEntry entry : entries) {
			ClassFileSource source = entry.findEntry(path);
			if (source != null) {
				return source;
			}
		}
		return null;
	}

	/**
	 * Scans every entry; a class in an earlier entry hides one of the same name in a later one.
	 */
	public ClassMap scan(boolean deep) {
		ClassMap map = new ClassMap();
		for (ClasspathEntry entry : entries) {
			entry.scan(map, deep);
		}
		return map;
	}

	public void open() {
		for (ClasspathEntry entry : entries) {
			entry.open();
		}
	}

	public void close() {
		for (ClasspathEntry entry : entries) {
			entry.close();
		}
	}

	public boolean equals(Object o) {
		return o instanceof Classpath && ((Classpath) o).entries.equals(entries);
	}

	public int hashCode() {
		return entries.hashCode();
	}
}
