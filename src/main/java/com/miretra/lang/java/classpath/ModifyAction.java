/*
 * Replaces one entry through the panel's modifyEntry. It is enabled only while exactly one row is
 * selected, so getSelectedIndex names that row.
 */
package com.miretra.lang.java.classpath;

/**
 * The "Modify..." button of the classpath panel: replace the selected entry.
 */
class ModifyAction extends ClasspathAction {

	final ClasspathPanel panel;

	ModifyAction(ClasspathPanel panel) {
		super(panel, "Modify...");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "replace the selected entry.");
		setEnabled(false);
	}

	void selectionChanged(int[] selected, int size) {
		setEnabled(selected.length == 1);
	}

	void perform() {
		panel.modifyEntry(panel.list.getSelectedIndex());
	}
}
