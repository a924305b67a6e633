/*
 * Callback pair: styles a cell label for a value and gives that value's text.
 */
package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * Decorates the label of a table cell for its value, and gives the value's text.
 */
public interface CellLabelDecorator {

	void decorate(JLabel label, Object value, boolean selected);

	String textOf(Object value);

}
