/*
 * Column for Edge rows: it asks the graph content model for the node at the configured end, then
 * for that node's name; other rows give null.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.graph.Edge;
import com.miretra.seaview.browser.common.GraphContentModel;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * The item at one end of a dependency: the user (end 0) or the item used (end 1), named as the
 * explorer's content model names it.
 */
public class DirectionColumn extends ColumnSpec {

	private final GraphContentModel content;

	/**
	 * The value 0 selects the "From" header and any other value the "To" header. endOf receives
	 * the value unchanged.
	 */
	private final byte end;

	public DirectionColumn(GraphContentModel content, byte end) {
		this.content = content;
		this.end = end;
		setHeader(end == 0 ? "From" : "To");
		setTooltipText(end == 0 ? "The item that uses" : "The item used");
		setPreferredWidth(250);
	}

	@Override
	public Object computeValue(Object o) {
		return o instanceof Edge ? content.nameOf(content.endOf((Edge) o, end)) : null;
	}
}
