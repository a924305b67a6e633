/*
 * Adapts a Classpath to a Swing list model. Every edit changes the classpath in place, then
 * refresh notifies the list, and some edits then set the panel's selection.
 */
package com.miretra.lang.java.classpath;

import java.io.File;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The entries of the classpath edited in a classpath panel, as list rows.
 */
class ClasspathModel extends AbstractListModel<ClasspathEntry> {

	final ClasspathPanel panel;

	/**
	 * Starts as an empty classpath and is replaced as a whole by setClasspath or clear.
	 */
	Classpath classpath = Classpath.create();

	ClasspathModel(ClasspathPanel panel) {
		this.panel = panel;
	}

	public int getSize() {
		return classpath.size();
	}

	public ClasspathEntry getElementAt(int i) {
		return classpath.get(i);
	}

	void setClasspath(Classpath classpath) {
		this.classpath = classpath;
		refresh();
	}

	void refresh() {
		fireContentsChanged(this, 0, getSize());
	}

	/**
	 * Replaces the entry at a row with one for the file, keeping its module.
	 */
	void replaceEntry(int i, File file) {
		ClasspathEntry old = classpath.get(i);
		classpath.replace(i, classpath.createEntry(file.getPath(), null, old.moduleName));
		refresh();
	}

	void remove(List<ClasspathEntry> entries) {
		for (ClasspathEntry entry : entries) {
			classpath.remove(entry);
		}
		refresh();
		// The selection is cleared because the removed rows shift the indices of those that
		// remain.
		panel.list.clearSelection();
	}

	/**
	 * Moves the entry at a row one up or down; the selection follows it.
	 */
	void move(int i, boolean up) {
		// The caller must pass a row that has a neighbour in the chosen direction, that is, i
		// above 0 to move up and i below the last row to move down.
		int to = up ? i - 1 : i + 1;
		ClasspathEntry entry = classpath.get(i);
		// Swaps the two entries with two replace calls; for example, moving row 2 up puts its
		// entry at row 1 and the old row 1 entry at row 2.
		classpath.replace(i, classpath.get(to));
		classpath.replace(to, entry);
		refresh();
		panel.list.setSelectedIndex(to);
	}

	void clear() {
		classpath = Classpath.create();
		refresh();
	}
}
