/*
 * Base of the classpath panel's buttons: each action registers itself on the panel's list when
 * built, recomputes its enabled state from the settled selection and the row count, and runs
 * perform when clicked.
 */
package com.miretra.lang.java.classpath;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An action of the classpath panel; it follows the list selection to enable itself.
 */
abstract class ClasspathAction extends AbstractAction implements ListSelectionListener {

	final ClasspathPanel owner;

	ClasspathAction(ClasspathPanel owner, String name) {
		super(name);
		this.owner = owner;
		// Registering in the constructor means every subclass follows the selection with no
		// further wiring.
		owner.list.addListSelectionListener(this);
	}

	public final void actionPerformed(ActionEvent e) {
		perform();
	}

	public final void valueChanged(ListSelectionEvent e) {
		// waits until the selection settles
		if (!e.getValueIsAdjusting()) {
			selectionChanged(owner.list.getSelectedIndices(), owner.model.getSize());
		}
	}

	/**
	 * @param selected the selected rows
	 * @param size the number of rows
	 */
	abstract void selectionChanged(int[] selected, int size);

	abstract void perform();
}
