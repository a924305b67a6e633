/*
 * Keeps an ordered list of class-file entries and points each one back to this classpath when it
 * is added. Lookups and scans ask the entries in order, so an earlier entry hides the same path or
 * class in a later one. open and close are passed on to every entry.
 */
package com.miretra.lang.java.classfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of folders and archives of class files.
 */
public class Classpath {

	private final List<ClasspathEntry>
		entries = new ArrayList<>();

	public Classpath() {
	}

	/**
	 * The copy takes the same entry objects, and add points each of them at the copy.
	 */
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
		// The file is checked on disk when the entry is made: a path that does not exist yet is
		// not a directory, so it goes to EntryFactory.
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
		// Anything that is neither a ClasspathEntry nor a File fails the cast with a
		// ClassCastException.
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
		// A File is matched by absolute path; any other argument is removed from the list by
		// equals.
		if (entryOrFile instanceof File) {
			int index = indexOf((File) entryOrFile);
			return index >= 0 && entries.remove(index) != null;
		}
		return entries.remove(entryOrFile);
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
		// ClassMap keeps the first source for each name, so scanning in list order lets the
		// earlier entries win.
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
		// Two classpaths are equal when their entry lists are equal, in the same order.
		return o instanceof Classpath && ((Classpath) o).entries.equals(entries);
	}

	public int hashCode() {
		return entries.hashCode();
	}
}
