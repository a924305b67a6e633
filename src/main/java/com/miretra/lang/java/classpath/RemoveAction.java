/*
 * Removes every selected entry by value through the model, which then clears the selection. It is
 * enabled while at least one row is selected.
 */
package com.miretra.lang.java.classpath;

/**
 * The "Remove" button of the classpath panel: remove the selected entries.
 */
class RemoveAction extends ClasspathAction {

	final ClasspathPanel panel;

	RemoveAction(ClasspathPanel panel) {
		super(panel, "Remove");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "remove the selected entries.");
		setEnabled(false);
	}

	void selectionChanged(int[] selected, int size) {
		setEnabled(selected.length > 0);
	}

	void perform() {
		panel.model.remove(panel.list.getSelectedValuesList());
	}
}
