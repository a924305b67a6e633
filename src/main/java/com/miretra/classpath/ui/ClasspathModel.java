/*
 * Mutable ordered list of ClasspathEntry values behind the editor. Files are wrapped on the way
 * in, and membership follows ClasspathEntry equality.
 */
package com.miretra.classpath.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered folders and archives edited in a {@link ClasspathPanel}.
 */
public class ClasspathModel {

	private final List<ClasspathEntry>
		entries = new ArrayList<>();

	/**
	 * A new, empty classpath.
	 */
	public static ClasspathModel createDefault() {
		return new ClasspathModel();
	}

	public int size() {
		return entries.size();
	}

	public ClasspathEntry get(int i) {
		return entries.get(i);
	}

	public boolean contains(File file) {
		return entries.contains(new ClasspathEntry(file));
	}

	/**
	 * There is no duplicate check; callers that want unique entries test contains first.
	 */
	public void add(File file) {
		entries.add(new ClasspathEntry(file));
	}

	public void insert(int i, File file) {
		entries.add(i, new ClasspathEntry(file));
	}

	public void insert(int i, ClasspathEntry entry) {
		entries.add(i, entry);
	}

	public boolean remove(Object entry) {
		// Removes the first equal entry and reports whether one was found.
		return entries.remove(entry);
	}
}
