/*
 * Passes a windowlet's tree or list selection on to the browser's selection aggregator as a
 * NodeSelection. Each event asks the windowlet for its current selection, keeps only HiNode items,
 * and forwards them. When forwardEmpty is false, an empty result is not sent.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.selection.NodeSelection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Passes the selection of a windowlet's tree or table on to the browser's selection (which the
 * source viewer follows) each time it changes. A windowlet with several tables passes on only
 * their non-empty selections, so selecting in one table does not wipe what another selected.
 */
public class SelectionListenerAdapter implements TreeSelectionListener, ListSelectionListener {

	private final BasicWindowlet windowlet;

	/**
	 * When false, an empty selection leaves the aggregator with this windowlet's last non-empty
	 * one.
	 */
	private final boolean forwardEmpty;

	/**
	 * @param forwardEmpty whether a cleared selection is passed on as well (clearing the browser's
	 *            selection)
	 */
	public SelectionListenerAdapter(BasicWindowlet windowlet, boolean forwardEmpty) {
		this.windowlet = windowlet;
		this.forwardEmpty = forwardEmpty;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Tree events carry no adjusting flag, so each one is forwarded.
		forward();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// While a drag across rows is in progress nothing is sent; only the final selection is
		// forwarded.
		if (!e.getValueIsAdjusting()) {
			forward();
		}
	}

	private void forward() {
		HiSelection selection = windowlet.getHiSelection();
		List<HiNode> nodes = new ArrayList<HiNode>();
		if (selection != null) {
			for (Object item : selection.getItems()) {
				// Items that are not HiNodes, such as level groups, are dropped. A selection
				// holding only those counts as empty.
				if (item instanceof HiNode) {
					nodes.add((HiNode) item);
				}
			}
		}
		// With forwardEmpty false, clearing a table sends nothing, so another table's choice
		// stays.
		if (nodes.isEmpty() && !forwardEmpty) {
			return;
		}
		// Names the windowlet as the source, so each send replaces that windowlet's previous
		// selection.
		windowlet.browser.getSelectionAggregator().select(windowlet, new NodeSelection(nodes));
	}
}
