/*
 * Lists the dependencies of the explored item as table rows and adds a column that labels each
 * dependency by how it changed against the baseline. The rows are the host's edges within the
 * current scope, and the column reads each row's change kind.
 */
package com.miretra.widgets.explorer.panels;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphScope;
import com.miretra.widgets.explorer.ExplorerHost;
import com.miretra.widgets.tables.ColumnSpec;

import java.util.List;

/**
 * The list of the dependencies an explorer shows: those from and to the entities of the item
 * explored.
 */
public class EdgeTablePanel extends TablePanel {

	public EdgeTablePanel(ExplorerHost host, boolean highlight) {
		super(host, highlight);
	}

	@Override
	protected List<?> rowsOf(ExplorerHost host, GraphScope scope) {
		return host.getEdges(scope);
	}

	/** How a dependency changed against the baseline: "added", "removed", or nothing. */
	public static class KindColumn extends ColumnSpec {

		public KindColumn() {
			setHeader("Change");
			setTooltipText("Added or removed since the baseline");
			setPreferredWidth(70);
		}

		@Override
		public Object computeValue(Object o) {
			if (!(o instanceof GraphEdge) || ((GraphEdge) o).getChange() == null)
				return null;
			// Kind 1 reads "added" and kind 2 reads "removed". Any other kind shows an empty cell,
			// as do rows that are not edges and edges with no change.
			switch (((GraphEdge) o).getChange().getKind()) {
			case 1:
				return "added";
			case 2:
				return "removed";
			default:
				return null;
			}
		}
	}
}
