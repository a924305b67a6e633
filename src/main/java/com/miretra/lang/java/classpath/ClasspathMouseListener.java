/*
 * Opens the modify dialog for a row on a left double click, through the panel's modifyEntry.
 */
package com.miretra.lang.java.classpath;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A double click on a row of the classpath panel modifies that entry.
 */
class ClasspathMouseListener extends MouseAdapter {

	final ClasspathPanel panel;

	ClasspathMouseListener(ClasspathPanel panel) {
		this.panel = panel;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
			int i = panel.list.locationToIndex(e.getPoint());
			// locationToIndex gives -1 when the list is empty, so no entry is modified then.
			if (i >= 0) {
				panel.modifyEntry(i);
			}
		}
	}
}
