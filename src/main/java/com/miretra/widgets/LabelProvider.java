/*
 * The contract DelegatingCellRenderer adapts; neither method has a default, so implementations
 * supply both.
 */
package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * Sets up a label for a value, and gives the text shown for it.
 */
public interface LabelProvider {

	void configureLabel(JLabel label, Object value, boolean isSelected);

	String getText(Object value);

}
