/*
 * Swaps the single selected entry with the one above. It is enabled only when one row is selected
 * and that row is not the first, which keeps the model's move in range.
 */
package com.miretra.lang.java.classpath;

/**
 * The "Move Up" button of the classpath panel: move the selected entry up.
 */
class MoveUpAction extends ClasspathAction {

	final ClasspathPanel panel;

	MoveUpAction(ClasspathPanel panel) {
		super(panel, "Move Up");
		this.panel = panel;
		putValue(SHORT_DESCRIPTION, "move the selected entry up.");
		setEnabled(false);
	}

	void selectionChanged(int[] selected, int size) {
		setEnabled(selected.length == 1 && selected[0] > 0);
	}

	void perform() {
		panel.model.move(panel.list.getSelectedIndex(), true);
	}
}
