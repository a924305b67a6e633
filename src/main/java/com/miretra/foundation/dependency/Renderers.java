/*
 * A holder, never instantiated, for table cell renderers of view nodes; labelRenderer passes its
 * two flags straight to NodeCellRenderers.create, so all rendering behaviour lives there.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.hiView.NodeCellRenderers;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderers for view nodes; the renderer itself is {@link NodeCellRenderers}'.
 */
public final class Renderers {

	private Renderers() {
	}

	/**
	 * A table cell renderer showing model nodes by name: the qualified name when qualified is
	 * set, with a tooltip giving the kind when detailed is set.
	 */
	public static TableCellRenderer labelRenderer(boolean qualified, boolean detailed) {
		return NodeCellRenderers.create(qualified, detailed);
	}
}
