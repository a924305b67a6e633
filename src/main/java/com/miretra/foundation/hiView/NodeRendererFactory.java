/*
 * A stateless static entry point that hands both flags straight to NodeCellRenderers.create and
 * returns its renderer; the private constructor keeps it from being instantiated.
 */
package com.miretra.foundation.hiView;

import javax.swing.table.TableCellRenderer;

/**
 * Makes table cell renderers for model nodes; the renderer itself is {@link NodeCellRenderers}'.
 */
public final class NodeRendererFactory {

	private NodeRendererFactory() {
	}

	/**
	 * A table cell renderer showing model nodes by name: the qualified name when qualified is
	 * set, with a tooltip giving the kind when detailed is set.
	 */
	public static TableCellRenderer createRenderer(boolean qualified, boolean detailed) {
		return NodeCellRenderers.create(qualified, detailed);
	}
}
