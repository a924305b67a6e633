/*
 * Names each Edge row through the edge types of the current view spec, reached via the browser
 * controller's regional controller, and gives null for any other row.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EdgeTypes;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * The kind of a dependency (a call, an inheritance...), as the dependency types of the browser's
 * view name it; "uses" when the view names no types.
 */
public class DependencyColumn extends ColumnSpec {

	private final BrowserController controller;

	public DependencyColumn(BrowserController controller) {
		this.controller = controller;
		setHeader("Dependency");
		setTooltipText("The kind of dependency");
		setPreferredWidth(100);
	}

	@Override
	public Object computeValue(Object o) {
		if (!(o instanceof Edge))
			return null;
		// Any link in the chain controller, regional controller, view spec, edge types may be
		// null, and any null falls back to the fixed name "uses". The lookup runs for every cell,
		// so it always follows the current view.
		ViewRoot root = controller.getRegionalController() == null ? null : controller.getRegionalController().getHiViewSpec();
		EdgeTypes types = root == null ? null : root.getEdgeTypes();
		return types == null ? "uses" : types.getName((Edge) o);
	}
}
