package com.miretra.widgets.inspector;

import com.miretra.foundation.hgraph.HGEvent;
import com.miretra.foundation.hgraph.HGItem;
import com.miretra.foundation.hgraph.HGNode;
import com.miretra.foundation.hgraph.HGSelection;
import com.miretra.logging.HeadwayLogger;
import com.miretra.widgets.DelayedQueue;
import com.miretra.widgets.table.DataTable;
import com.miretra.widgets.table.DataTableModel;
import com.miretra.widgets.workspace.SelectionEvent;
import com.miretra.widgets.workspace.Viewer;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class for <code>Inspector</code> viewers based on a JTable. Subclasses
 * must implement the <code>itemsFor(HGNode)</code> method.
 * 
 */
public abstract class TableViewer extends Viewer implements DelayedQueue.Listener,
		ListSelectionListener {

	protected final DataTable table;

	protected final DataTableModel itemModel;

	private final JScrollPane scrollPane;

	/**
	 * One static queue is shared by every TableViewer instance.
	 */
	private final static DelayedQueue updateQueue = new DelayedQueue(200);

	/**
	 * Track updating state so that we can avoid processing <code>valueChanged</code>
	 * events when we are cleaning up (like in <code>selectionChanged</code>).
	 */
	private boolean updating = false;

	public TableViewer(WorkspaceManager wm) {
		super(wm);

		itemModel = new DataTableModel(true);
		itemModel.setSortable(true);

		table = new DataTable(true);
		scrollPane = table.getScrollPane();
		table.getSelectionModel().addListSelectionListener(this);

	}

	/**
	 * Returns the appropriate items for the given node.
	 * 
	 */
	protected abstract Collection itemsFor(HGNode node);

	@Override
	public final Component getComponent() {
		return scrollPane;
	}

	/**
	 * Returns the current selection as a <code>HGSelection</code>.
	 */
	public final HGSelection getSelectedItems() {
		int[] selected = table.getSelectedRows();

		HGSelection items = new HGSelection();
		for (int i = 0; i < selected.length; i++) {
			items.add((HGItem) itemModel
					.getRow(selected[i]));
		}
		return items;
	}

	@Override
	protected final void modelLoaded(HGEvent ev) {
		reload(ev.getNode());
	}

	@Override
	protected final void modelCleared(HGEvent ev) {
		reload((HGNode) null);
	}

	/**
	 * Rebuilds the rows for the node, or for the graph root when the node is null. While updating
	 * is set, valueChanged ignores the selection events that replacing rows fires. Rows are always
	 * set on the event dispatch thread; callers on other threads wait for it.
	 */
	final void reload(HGNode hgnode) {
		updating = true;
		final List items = new ArrayList();

		if (hgnode == null) {
			// If the root cannot be obtained, the table is left with no rows.
			try {
				hgnode = getGraph().getRoot();
			} catch (Exception ex) {
				// ignored; the list stays empty
			}
		}
		if (hgnode != null) {
			items.addAll(itemsFor(hgnode));
		}

		if (SwingUtilities.isEventDispatchThread()) {
			itemModel.setRows(items);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						itemModel.setRows(items);
					}
				});
			} catch (Exception err) {
				HeadwayLogger.severe("HGListViewer invokeAndWait failed: " + err);
			}
		}		
		updating = false;
	}
	
	public final void valueChanged(ListSelectionEvent e) {
		
		// Only the final event of a drag is forwarded. Events raised while rows are replaced or
		// mirrored are dropped so they do not echo back to the workspace.
		if (e.getValueIsAdjusting())
			return;

		if (updating)
			return;		

		// passed on through the delayed update queue
		updateQueue.post(e, this, true);
		
	}

	/**
	 * Called by the update queue; passes the current table selection on to
	 * the workspace.
	 * 
	 * @param obj
	 */
	@Override
	public void process(Object obj) {

		// With no workspace there is nothing to send the selection to.
		if (getWorkspace() == null)
			return;

		getWorkspace().select(this, getSelectedItems());

	}

	/**
	 * Mirrors a selection made elsewhere in the table rows.
	 * 
	 * @param e
	 */
	@Override
	public void selectionChanged(SelectionEvent e) {
		// Selections this viewer sent itself are ignored, so it never re-applies its own change.
		if (e.getSource() == this)
			return;

		// Set so that valueChanged drops the events from clearing and re-adding rows below.
		updating = true;
		table.getSelectionModel().clearSelection();

		// ensure first entry is visible
		int firstRow = -1;

		// loop through the rows to see which ones need to be selected
		for (int i = 0; i < itemModel.getRowCount(); i++) {

			HGItem item = (HGItem) itemModel.getRow(i);

			// Rows whose selection state value is 1 are selected; firstRow keeps the lowest such
			// index for scrolling.
			if (item.getSelectionState().getValue() == 1) {

				// select this row
				table.getSelectionModel().addSelectionInterval(i, i);

				if (firstRow == -1) {
					firstRow = i;
				}

			}

		}		
		
		updating = false;

		if (firstRow >= 0)
			table.scrollRectToVisible(table.getCellRect(firstRow, 0, true));

		table.repaint();

	}

}
