/*
 * A JList over the classpath model that allows several separate ranges of rows to be selected, so
 * Remove can act on many entries at once.
 */
package com.miretra.lang.java.classpath;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The list of a classpath panel: one row per entry, any rows selectable.
 */
class ClasspathList extends JList<ClasspathEntry> {

	final ClasspathPanel panel;

	ClasspathList(ClasspathPanel panel, ClasspathModel model) {
		super(model);
		this.panel = panel;
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
