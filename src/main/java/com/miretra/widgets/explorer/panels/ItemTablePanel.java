/*
 * Lists the items within the explored entity, taking its rows from the host's items within the
 * current scope; all table behaviour comes from TablePanel.
 */
package com.miretra.widgets.explorer.panels;

import com.miretra.foundation.graph.GraphScope;
import com.miretra.widgets.explorer.ExplorerHost;

import java.util.List;

/**
 * The list of the items an explorer shows: the entities within the item explored.
 */
public class ItemTablePanel extends TablePanel {

	public ItemTablePanel(ExplorerHost host, boolean highlight) {
		super(host, highlight);
	}

	@Override
	protected List<?> rowsOf(ExplorerHost host, GraphScope scope) {
		return host.getItems(scope);
	}
}
