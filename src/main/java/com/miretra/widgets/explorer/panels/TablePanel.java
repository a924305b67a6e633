/*
 * Shows one explorer list as a table whose rows a subclass supplies from the host for the current
 * scope, and links its selection with the other lists. A finished user selection passes through an
 * EventBouncer; the edges among the selected rows then go to the host's selection manager.
 * Selections that other panels announce are copied here by selecting the matching edge rows. The
 * updating flag keeps reloads and copied selections from being passed back out.
 */
package com.miretra.widgets.explorer.panels;

import com.miretra.foundation.graph.EdgeSet;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphScope;
import com.miretra.widgets.EventBouncer;
import com.miretra.widgets.explorer.ExplorerHost;
import com.miretra.widgets.table.ObjectTable;
import com.miretra.widgets.tables.ObjectTableModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of an explorer: a table of what its host holds within the explorer's scope. Once the
 * user stops changing the rows selected, the dependencies among them are selected in the other
 * lists of the explorer too.
 */
public abstract class TablePanel implements ExplorerHost.Listener, ExplorerHost.SelectionListener,
		EventBouncer.Listener {

	private final ExplorerHost explorerHost;

	protected final ObjectTable table;

	protected final ObjectTableModel tableModel = new ObjectTableModel(true);

	private final EventBouncer bouncer = new EventBouncer(200);

	private GraphScope scope;

	/** Set while the rows or the selection are changed here, so that no selection is passed on. */
	private boolean updating;

	/**
	 * @param highlight whether the row under the mouse is highlighted
	 */
	protected TablePanel(ExplorerHost host, boolean highlight) {
		this.explorerHost = host;
		this.table = new ObjectTable(highlight);
		explorerHost.addListener(this);
		explorerHost.addSelectionListener(this);
		table.getSelectionModel().addListSelectionListener(e -> {
			// Adjusting events during a drag are skipped, and so are changes made while updating,
			// so only the user's settled choice is bounced.
			if (!e.getValueIsAdjusting() && !updating)
				bouncer.bounce(e, this, true);
		});
	}

	/** The rows of the list: what the host holds within the scope (null for everything). */
	protected abstract List<?> rowsOf(ExplorerHost host, GraphScope scope);

	public Component getComponent() {
		return table.getScrollPane();
	}

	/** The rows selected, in table order. */
	public Selection getSelection() {
		Selection selection = new Selection();
		for (int row : table.getSelectedRows())
			selection.add(table.getRowObject(row));
		return selection;
	}

	/** Limits the list to the scope (null for everything). */
	public void setScope(GraphScope scope) {
		this.scope = scope;
		reload();
	}

	public void reload() {
		updating = true;
		// The rows are copied into a new list before they go to the model. The updating flag
		// covers any selection events the model fires while the rows are swapped.
		tableModel.setRows(new ArrayList<Object>(rowsOf(explorerHost, scope)));
		updating = false;
	}

	@Override
	public void contentChanged(ExplorerHost host) {
		reload();
	}

	/** Selects the rows that are dependencies of the set. */
	@Override
	public void edgesSelected(Object source, EdgeSet edges) {
		// The panel that sent the selection ignores it, so its own rows are not cleared and
		// selected again.
		if (source == this)
			return;
		updating = true;
		table.clearSelection();
		// Each row is tested against the set, so only edge rows are selected here; an empty set
		// leaves nothing selected.
		for (int row = 0; row < table.getRowCount(); row++) {
			Object o = table.getRowObject(row);
			if (o instanceof GraphEdge && edges.contains((GraphEdge) o))
				table.getSelectionModel().addSelectionInterval(row, row);
		}
		updating = false;
	}

	/**
	 * The user has stopped changing the selection: the dependencies selected are selected in the
	 * explorer's other lists as well.
	 */
	@Override
	public void eventBounced(Object event) {
		EdgeSet edges = new EdgeSet();
		for (Object row : getSelection())
			if (row instanceof GraphEdge)
				edges.add((GraphEdge) row);
		// A selection that holds no edges is not announced, so the other lists keep what they had
		// selected.
		if (edges.size() > 0)
			explorerHost.getSelectionManager().select(this, edges);
	}

	/** The rows selected in a list. */
	public static class Selection extends ArrayList<Object> {

		private static final long serialVersionUID = 1L;

		/** The first row selected, or null. */
		public Object getFirst() {
			return isEmpty() ? null : get(0);
		}
	}
}
