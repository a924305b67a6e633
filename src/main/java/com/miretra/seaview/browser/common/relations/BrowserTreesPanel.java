/*
 * Specializes EdgeTreesPanel for the browser. Both trees are RelationTrees that build EdgeNode
 * hierarchies from the relation's ends on their side, and computeRelationship turns a selection in
 * one tree into the narrowed relation the other side shows. The flattening and active-only
 * settings are only stored here and read when a tree next builds its root, so callers set them and
 * then call setRelationship. The new root is installed on the UI thread.
 */
package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.pairs.ObjectPair;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.UiThread;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The two trees of a relation between items of the browser's view: each tree shows the view's
 * items, those on its side of the relation active. An item selected in one tree narrows the
 * relation the other tree shows to the dependencies of that item.
 */
public class BrowserTreesPanel extends EdgeTreesPanel {

	/** The scope whose items the trees list directly below their top, or null; see {@link EdgeNode}. */
	private Scope flattening;

	/** Whether the trees show only the items taking part in the relation. */
	private boolean activeOnly;

	public BrowserTreesPanel(BrowserController controller) {
		super(controller);
	}

	/** Flattens the trees to the scope (null for the full hierarchy) from the next relation shown. */
	public void setFlattening(Scope scope) {
		flattening = scope;
	}

	/** Shows only the items taking part in the relation, from the next relation shown. */
	public void setActiveOnly(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}

	/** The panel of the two trees. */
	public JComponent getComponent() {
		return getPanel();
	}

	/** The tree of the using side. */
	public EdgeTree getTree() {
		return getTree((byte) 0);
	}

	/** The items selected in the two trees. */
	public List<HiViewObject> getSelectedNodes() {
		List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		// Using side first, so a selection on both sides gives [using item, used item].
		for (byte side = 0; side < 2; side++)
			if (getTree(side).getSelectedObject() != null)
				nodes.add(getTree(side).getSelectedObject());
		return nodes;
	}

	/** The item at the top of the using side's tree, or the view's root while the tree is empty. */
	public HiViewObject getRoot() {
		Object root = getTree().getModel().getRoot();
		if (root instanceof EdgeNode)
			return ((EdgeNode) root).getObject();
		return controller.getRegionalController() != null && controller.getRegionalController().getHiView() != null
				? controller.getRegionalController().getHiView().root : null;
	}

	/** Shows the relation (null for none) in both trees, narrowed by what is selected in them. */
	public void setRelationship(PairBase relation) {
		// Stored in the field inherited from EdgeTreesPanel; RelationTree falls back to this field
		// when it is given no relation of its own.
		this.relationship = relation;
		refreshTrees();
	}

	/** The listener hears the mouse on both trees. */
	public void addMouseListener(MouseListener ml) {
		getTree((byte) 0).addMouseListener(ml);
		getTree((byte) 1).addMouseListener(ml);
	}

	@Override
	protected EdgeTree createTree(BrowserController controller, byte side) {
		return new RelationTree(controller, side);
	}

	/**
	 * The relation narrowed to the item selected on one side: of the relation shown, the
	 * dependencies at or within the item; without a relation, all dependencies of the item.
	 * Nothing selected gives none, so that the panel's composite is the relation itself (a tree
	 * given none shows the relation).
	 */
	@Override
	protected PairBase computeRelationship(HiViewObject[] selections) {
		// The using side wins when both sides are selected: selections {a, b} narrow by a on side
		// 0, and {null, b} narrow by b on side 1.
		byte side = selections[0] != null ? (byte) 0 : selections[1] != null ? (byte) 1 : (byte) -1;
		if (side < 0)
			return null;
		if (relationship == null)
			return new ObjectPair(selections[0], selections[1], true);
		return new NarrowedPair(relationship, side, selections[side]);
	}

	/** The dependencies of a relation whose end on one side lies at or within an item. */
	static class NarrowedPair extends PairBase {

		private final PairBase base;

		private final byte side;

		private final HiViewObject item;

		NarrowedPair(PairBase base, byte side, HiViewObject item) {
			super(false);
			this.base = base;
			this.side = side;
			this.item = item;
			// Keeps the base's edges whose end on the narrowed side is the item or lies within it,
			// with both of their ends unchanged; an edge with a null end on that side is skipped.
			List<HiViewObject[]> elements = base.getElements();
			for (int i = 0; i < elements.size(); i++) {
				HiViewObject end = elements.get(i)[side];
				if (end != null && (end == item || end.isWithin(item)))
					addEdge(base.getEdges().get(i), elements.get(i)[0], elements.get(i)[1], (byte) 0);
			}
			complete();
		}

		@Override
		public HiViewObject[] nodesFor(byte end) {
			// On the narrowed side the pair's nodes are the item alone; the other side keeps the
			// base's nodes.
			return end == side ? new HiViewObject[] { item } : base.nodesFor(end);
		}

		@Override
		public String label(byte end) {
			return end == side ? item.getName(true) : base.label(end);
		}
	}

	/** The tree of one side: the view's items, those the relation's dependencies meet active. */
	class RelationTree extends EdgeTree {

		/** The active items of the nodes shown, shared by them all; null while none are shown. */
		private Set<HiViewObject> shownActive;

		/** Whether the nodes shown were made flattened or limited to the active items. */
		private boolean shownFiltered;

		RelationTree(BrowserController controller, byte side) {
			super(controller, side);
			setModel(new DefaultTreeModel(null));
		}

		@Override
		protected void onRelationshipSet(PairBase relationship) {
			// If the panel has no relation either, root stays null and the tree is emptied.
			if (relationship == null)
				relationship = BrowserTreesPanel.this.relationship;
			EdgeNode root = null;
			final Set<HiViewObject> active = new HashSet<HiViewObject>();
			// Filtered trees hold only some items below each node, so they are always rebuilt
			// rather than updated in place (see the check below).
			final boolean filtered = flattening != null || activeOnly;
			if (relationship != null) {
				HiViewObject top = null;
				for (HiViewObject end : relationship.getEdgeEnds(getSide())) {
					// Each end and all of its containers are marked active; top ends up as the
					// outermost container of the last end visited.
					for (HiViewObject n = end; n != null; n = n.getParent()) {
						active.add(n);
						top = n;
					}
				}
				// With no ends on this side, the tree still shows the view's root, with nothing
				// active.
				if (top == null && controller.getRegionalController() != null && controller.getRegionalController().getHiView() != null)
					top = controller.getRegionalController().getHiView().root;
				if (top != null)
					root = new EdgeNode(null, top, active, flattening, activeOnly);
			}
			final EdgeNode newRoot = root;
			// Called on a loader thread: the model is changed on the UI thread, before the update
			// the tree posts after this hook.
			UiThread.invokeLater(new Runnable() {
				public void run() {
					Object old = getModel().getRoot();
					// Updating in place needs the same top item, a set already shown, and neither
					// the old nor the new tree filtered; in every other case the new root is
					// installed.
					if (newRoot != null && old instanceof EdgeNode && ((EdgeNode) old).getObject() == newRoot.getObject()
							&& shownActive != null && !filtered && !shownFiltered) {
						// the same items are shown: only which of them are active changes, and the
						// selection stays
						shownActive.clear();
						// The set is shared by every EdgeNode shown, so refilling it in place is
						// how the existing nodes learn which items are active now.
						shownActive.addAll(active);
						repaint();
					} else {
						((DefaultTreeModel) getModel()).setRoot(newRoot);
						// An empty tree keeps no set, so the next relation cannot take the
						// in-place path.
						shownActive = newRoot == null ? null : active;
						shownFiltered = filtered;
					}
				}
			});
		}

		@Override
		protected void refresh() {
			onRelationshipSet(getRelationship());
		}

		@Override
		public void setSelectedObject(HiViewObject ho) {
			Object root = getModel().getRoot();
			if (ho == null || !(root instanceof EdgeNode)) {
				clearSelection();
				return;
			}
			List<HiViewObject> chain = new ArrayList<HiViewObject>();
			// Collects the item's containers below the top, outermost first; e.g. for top T and
			// item T/a/b the chain is [a, b].
			for (HiViewObject n = ho; n != null && n != ((EdgeNode) root).getObject(); n = n.getParent())
				chain.add(0, n);
			List<Object> path = new ArrayList<Object>();
			EdgeNode at = (EdgeNode) root;
			path.add(at);
			for (HiViewObject n : chain) {
				// Stops at the first item that has no node, e.g. one left out by flattening or by
				// active-only, so the deepest node found is selected; an item outside the top
				// selects the top.
				at = at.childFor(n);
				if (at == null)
					break;
				path.add(at);
			}
			setSelectionPath(new TreePath(path.toArray()));
		}
	}
}
