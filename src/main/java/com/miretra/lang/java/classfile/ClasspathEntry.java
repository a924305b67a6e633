/*
 * Base for one folder or archive on a classpath: it knows its owning classpath, an optional title
 * and a module, and leaves it to subclasses how files are found and listed. findSource and
 * findEntry call each other, and so do the two scan methods, so a subclass overrides one method of
 * each pair.
 */
package com.miretra.lang.java.classfile;

import com.miretra.util.io.Location;

import java.io.File;

/**
 * A folder or archive of class files on a {@link Classpath}. A subclass lists its files through
 * one of the two scan methods and finds one file through findSource or findEntry.
 */
public abstract class ClasspathEntry {

	private Classpath
		classpath;

	private final String
		name;

	private String
		module;

	protected ClasspathEntry() {
		this(null, null, null);
	}

	protected ClasspathEntry(Classpath classpath, String name, String module) {
		this.classpath = classpath;
		this.name = name;
		this.module = module;
	}

	public abstract File getFile();

	public abstract Location getLocation();

	/**
	 * The title given to this entry, or the file name.
	 */
	public String getName() {
		// Falls back to the file's name, and to an empty string when there is no file.
		return name != null ? name : getFile() != null ? getFile().getName() : "";
	}

	public String getDescription() {
		return getName();
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Classpath getClasspath() {
		return classpath;
	}

	void setClasspath(Classpath classpath) {
		this.classpath = classpath;
	}

	/**
	 * The path of the entry's file, with '/' separators.
	 */
	public String getEntryPath() {
		// Where the separator is '\', C:\lib\a.jar becomes C:/lib/a.jar.
		return getFile().getAbsolutePath().replace(File.separatorChar, '/');
	}

	/**
	 * The file at the given path inside this entry, or null when the entry does not hold it.
	 */
	public ClassFileSource findSource(String path) {
		return findEntry(path);
	}

	public ClassFileSource findEntry(String path) {
		return findSource(path);
	}

	public void scan(ClassMap map, boolean deep) {
		scan((EntryVisitor) map, deep);
	}

	public void scan(EntryVisitor visitor, boolean deep) {
		// Collects into a fresh ClassMap through the other scan, then replays each class to the
		// visitor in the order it was found.
		ClassMap map = new ClassMap();
		scan(map, deep);
		map.getClasses().forEach(visitor::visit);
	}

	/**
	 * Folders hold nothing open; archives open their file here.
	 */
	public void open() {
	}

	public void close() {
	}
}
