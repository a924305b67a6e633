/*
 * Node text column headed "Name", whose cells are drawn by the given renderer.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.seaview.browser.common.NodeTextRenderer;

/**
 * The column of item names, drawn by a {@link NodeTextRenderer}.
 */
public class NameColumn extends NodeTextColumn {

	public NameColumn(NodeTextRenderer renderer) {
		super("Name", renderer);
	}
}
