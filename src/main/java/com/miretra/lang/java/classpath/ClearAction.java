/*
 * Empties the panel's classpath in one click; it is enabled whenever the list has any rows,
 * whatever is selected.
 */
package com.miretra.lang.java.classpath;

/**
 * The "Clear" button of the classpath panel: remove all entries.
 */
class ClearAction extends ClasspathAction {

	final ClasspathPanel panel;

	ClearAction(ClasspathPanel panel) {
		super(panel, "Clear");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "remove all entries.");
	}

	void selectionChanged(int[] selected, int size) {
		setEnabled(size > 0);
	}

	void perform() {
		panel.model.clear();
	}
}
