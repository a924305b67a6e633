/*
 * A WidgetTable that is fully set up by its constructor: the given selection mode goes to the
 * selection model, and multiple-interval mode also turns on row selection. The given selection
 * listeners are then added to the selection model and the mouse listeners to the table, in list
 * order. Both lists are iterated, so neither may be null.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.widgets.tables.WidgetTable;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class SelectableTable extends WidgetTable {

	public SelectableTable(boolean setSelection, int selectModel, List<ListSelectionListener> listSelectionListeners, List<MouseListener> mouseListeners) {
		super(setSelection);
		
		getSelectionModel().setSelectionMode(selectModel);
		
		// force row selection for multiple interval mode
		if (selectModel == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
			setRowSelectionAllowed(true);
		}
		addSelectionListeners(listSelectionListeners);
		addMouseListeners(mouseListeners);
	}
	
	
	
	
	public void addSelectionListeners(List<ListSelectionListener> listSelectionListeners) {
		for (ListSelectionListener selectionListener:listSelectionListeners) {
			getSelectionModel().addListSelectionListener(selectionListener);
		}
	}




	public void addMouseListeners(List<MouseListener> mouseListeners) {
		for (MouseListener mouseListener:mouseListeners) {
			addMouseListener(mouseListener);
		}
	}
	
	
	
	
}
