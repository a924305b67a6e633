/*
 * Swaps the single selected entry with the one below. It is enabled only when one row is selected
 * and that row is not the last, which keeps the model's move in range.
 */
package com.miretra.lang.java.classpath;

/**
 * The "Move Down" button of the classpath panel: move the selected entry down.
 */
class MoveDownAction extends ClasspathAction {

	final ClasspathPanel panel;

	MoveDownAction(ClasspathPanel panel) {
		super(panel, "Move Down");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "move the selected entry down.");
		setEnabled(false);
	}

	void selectionChanged(int[] selected, int size) {
		setEnabled(selected.length == 1 && selected[0] < size - 1);
	}

	void perform() {
		panel.model.move(panel.list.getSelectedIndex(), false);
	}
}
