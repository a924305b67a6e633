/*
 * Holds one explored item of a HiView model and what is derived from it: its leaf entities, the
 * dependency edges that start or end inside it, and its direct children that have children of
 * their own, wrapped as scopes. setSubject is the only place these are recomputed, always all
 * together, and it then notifies the content listeners. create wires it to a region: navigation
 * sets a new subject, opening or closing a model clears it, and any refresh or change recomputes
 * the same subject. SelectionState reads selected rows lazily from a supplier, and
 * SelectionManager broadcasts dependency selections to the selection listeners.
 */
package com.miretra.widgets.explorer;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeSet;
import com.miretra.foundation.graph.GraphScope;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.HiViewListener;
import com.miretra.seaview.browser.interaces.NavigationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What an explorer lists, and what is selected in it. The content is that of the item its region
 * navigated to last: the entities within the item, and the entity-level dependencies from and to
 * them; the item's containers are the scopes the lists can be limited to. A model opened or
 * closed empties it; a model changed has it gathered again.
 */
public class ExplorerHost {

	/** Told when the content of the host changes. */
	public interface Listener {

		void contentChanged(ExplorerHost host);
	}

	/** Told when dependencies are selected through the host. */
	public interface SelectionListener {

		/** The dependencies of the set are to be selected; the source is the object asking. */
		void edgesSelected(Object source, EdgeSet edges);
	}

	private final List<Listener> listeners = new ArrayList<Listener>();

	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	private final SelectionState selectionState = new SelectionState();

	private final SelectionManager selectionManager = new SelectionManager();

	private HiViewObject subject;

	private List<HiViewObject> items = Collections.emptyList();

	private List<Edge> edges = Collections.emptyList();

	private List<GraphScope> scopes = Collections.emptyList();

	/** A host following the navigation of the region: each item navigated to is explored. */
	public static ExplorerHost create(RegionalController region) {
		final ExplorerHost host = new ExplorerHost();
		region.addBroadcastListener(new NavigationListener() {
			@Override
			public void navigationChanged(BrowserEvent event) {
				// navigations to other things than items (a dependency, a breakout), and to the item
				// explored already, keep the content and what is selected in it
				if (event.getFocus() != null && event.getFocus() != host.getSubject())
					host.setSubject(event.getFocus());
			}
		});
		region.addHiViewListener(new HiViewListener() {
			@Override
			public void hiViewOpened(HiViewContext context) {
				// Opening or closing a model leaves nothing explored, and listeners see empty
				// lists.
				host.setSubject(null);
			}

			@Override
			public void hiViewClosed(HiViewContext context) {
				host.setSubject(null);
			}

			@Override
			public void hiViewRefreshed(HiViewContext context) {
				// Setting the same subject again recomputes entities, edges and scopes against the
				// refreshed model.
				host.setSubject(host.getSubject());
			}

			@Override
			public void hiViewStructureChanged(HiViewContext context, ChangeSet changes) {
				host.setSubject(host.getSubject());
			}

			@Override
			public void hiViewChanged(HiViewContext context, ChangeSet changes) {
				host.setSubject(host.getSubject());
			}
		});
		return host;
	}

	public void addListener(Listener l) {
		listeners.add(l);
	}

	public void addSelectionListener(SelectionListener l) {
		selectionListeners.add(l);
	}

	/** Explores the item: its entities, their dependencies and its containers. */
	public void setSubject(HiViewObject item) {
		subject = item;
		List<HiViewObject> found = new ArrayList<HiViewObject>();
		List<GraphScope> containers = new ArrayList<GraphScope>();
		if (item != null) {
			collectEntities(item, found);
			// Only direct children that have children of their own become scopes; leaf children do
			// not.
			for (HiViewObject child : item.getChildren())
				if (child.getChildCount() > 0)
					containers.add(new ItemScope(child));
		}
		// Edges found by both visits, such as those between two entities inside the item, are kept
		// once, in the order they were first visited.
		final Set<Edge> deps = new LinkedHashSet<Edge>();
		if (item != null) {
			// The first visit gathers the edges from the item, the second the edges to it.
			Dependency.visitEdges(item, null, true, (edge, source, target) -> deps.add(edge));
			Dependency.visitEdges(null, item, true, (edge, source, target) -> deps.add(edge));
		}
		// All three lists are replaced together after gathering, so listeners never see a mix of
		// old and new content.
		items = found;
		edges = new ArrayList<Edge>(deps);
		scopes = containers;
		// A copy is iterated, so a listener that adds listeners while being notified does not
		// break the loop.
		for (Listener l : new ArrayList<Listener>(listeners))
			l.contentChanged(this);
	}

	private static void collectEntities(HiViewObject item, List<HiViewObject> found) {
		// A leaf is its own entity, so a subject with no children yields a list holding just
		// itself. Deeper items are walked depth first, keeping child order.
		if (item.getChildCount() == 0) {
			found.add(item);
			return;
		}
		for (HiViewObject child : item.getChildren())
			collectEntities(child, found);
	}

	/** The item explored, or null. */
	public HiViewObject getSubject() {
		return subject;
	}

	/** The entities of the explored item within the scope (null for all of them). */
	public List<HiViewObject> getItems(GraphScope scope) {
		List<HiViewObject> result = new ArrayList<HiViewObject>();
		// Any scope that is not an ItemScope, null included, leaves the list unfiltered.
		for (HiViewObject item : items)
			if (!(scope instanceof ItemScope) || ((ItemScope) scope).covers(item))
				result.add(item);
		return result;
	}

	/** The dependencies of the explored item with an end within the scope (null for all of them). */
	public List<Edge> getEdges(GraphScope scope) {
		List<Edge> result = new ArrayList<Edge>();
		// An edge is kept when either of its two ends lies in the scope.
		for (Edge edge : edges)
			if (scope == null || scope.contains(edge.getEnd((byte) 0)) || scope.contains(edge.getEnd((byte) 1)))
				result.add(edge);
		return result;
	}

	/** The containers of the explored item, which the lists can be limited to. */
	public List<GraphScope> getScopes() {
		return scopes;
	}

	public SelectionState getSelectionState() {
		return selectionState;
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	/** The items selected in the explorer. */
	public class SelectionState {

		/**
		 * Until a source is set, nothing is selected.
		 */
		private java.util.function.Supplier<List<?>> rows = Collections::emptyList;

		/** Where the rows selected are read from when asked for (the list shown). */
		public void setSource(java.util.function.Supplier<List<?>> rows) {
			this.rows = rows;
		}

		/** The selected items; for a selected dependency, the items at its ends. */
		public List<Object> getNodes() {
			Set<Object> selected = new LinkedHashSet<Object>();
			for (Object row : rows.get()) {
				// A dependency row stands for the items at its two ends, found through the
				// subject's context. With no subject or no context, or with an end that is not
				// found, nothing is added for that end.
				if (row instanceof Edge) {
					for (byte end = 0; end < 2; end++) {
						HiViewObject item = subject == null || subject.getContext() == null ? null
								: subject.getContext().findObject(((Edge) row).getEnd(end), false);
						if (item != null)
							selected.add(item);
					}
				} else if (row != null) {
					selected.add(row);
				}
			}
			// The set drops repeats, so two selected dependencies sharing an end list that item
			// once, in first-seen order.
			return new ArrayList<Object>(selected);
		}
	}

	/** Selects dependencies in the explorer's lists. */
	public class SelectionManager {

		/** Selects the dependencies of the set (an empty set selects none); source is who asks. */
		public void select(Object source, EdgeSet selected) {
			// Iterates a copy, so listeners may register others while being told.
			for (SelectionListener l : new ArrayList<SelectionListener>(selectionListeners))
				l.edgesSelected(source, selected);
		}
	}

	/** The entities within a container of the explored item. */
	static class ItemScope implements GraphScope {

		private final HiViewObject container;

		ItemScope(HiViewObject container) {
			this.container = container;
		}

		boolean covers(HiViewObject item) {
			// The container itself counts as covered, as well as everything within it.
			return item == container || item.isWithin(container);
		}

		@Override
		public boolean contains(NodeKey node) {
			// Nodes that cannot be resolved in the container's context lie outside the scope.
			HiViewObject item = container.getContext() == null ? null : container.getContext().findObject(node, false);
			return item != null && covers(item);
		}

		@Override
		public String toString() {
			return container.getName(true);
		}
	}
}
