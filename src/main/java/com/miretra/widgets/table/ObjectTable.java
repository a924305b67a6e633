/*
 * Wraps WidgetTable with lookup of the row object by view row and a single scroll pane made on
 * first use.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.WidgetTable;

import javax.swing.JScrollPane;

/**
 * Table of row objects; its columns are configured from the model's column specs. It keeps one
 * scroll pane for itself.
 */
public class ObjectTable extends WidgetTable {

	private JScrollPane scrollPane;

	/**
	 * @param highlight whether the row under the mouse is highlighted
	 */
	public ObjectTable(boolean highlight) {
		super(highlight);
	}

	/** The row object at a view row, through any sorting of the model. */
	public Object getRowObject(int row) {
		return getObjectAtRow(row);
	}

	public JScrollPane getScrollPane() {
		// Created on the first call; every later call returns the same pane, so the table is never
		// placed in two.
		if (scrollPane == null) {
			scrollPane = createScrollPane();
		}
		return scrollPane;
	}

}
