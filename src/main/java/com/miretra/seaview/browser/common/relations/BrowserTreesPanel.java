package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pairs.ObjectPair;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.UiThread;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The two trees of a relation between items of the browser's view: each tree shows the view's
 * items, those on its side of the relation active. An item selected in one tree narrows the
 * relation the other tree shows to the dependencies of that item.
 */
public class BrowserTreesPanel extends EdgeTreesPanel {

	public BrowserTreesPanel(BrowserController controller) {
		super(controller);
	}

	/** Shows the relation (null for none) in both trees, narrowed by what is selected in them. */
	public void setRelationship(PairBase relation) {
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
	 * Nothing selected leaves the relation shown as it is.
	 */
	@Override
	protected PairBase computeRelationship(HiViewObject[] selections) {
		byte side = selections[0] != null ? (byte) 0 : selections[1] != null ? (byte) 1 : (byte) -1;
		if (side < 0)
			return relationship;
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
			return end == side ? new HiViewObject[] { item } : base.nodesFor(end);
		}

		@Override
		public String label(byte end) {
			return end == side ? item.getName(true) : base.label(end);
		}
	}

	/** The tree of one side: the view's items, those the relation's dependencies meet active. */
	static class RelationTree extends EdgeTree {

		RelationTree(BrowserController controller, byte side) {
			super(controller, side);
			setModel(new DefaultTreeModel(null));
		}

		@Override
		protected void onRelationshipSet(PairBase relationship) {
			EdgeNode root = null;
			if (relationship != null) {
				Set<HiViewObject> active = new HashSet<HiViewObject>();
				HiViewObject top = null;
				for (HiViewObject end : relationship.getEdgeEnds(getSide())) {
					for (HiViewObject n = end; n != null; n = n.getParent()) {
						active.add(n);
						top = n;
					}
				}
				if (top == null && controller.getRegionalController() != null && controller.getRegionalController().getHiView() != null)
					top = controller.getRegionalController().getHiView().root;
				if (top != null)
					root = new EdgeNode(null, top, active);
			}
			final EdgeNode newRoot = root;
			// Called on a loader thread: the model is changed on the UI thread, before the update
			// the tree posts after this hook.
			UiThread.invokeLater(new Runnable() {
				public void run() {
					((DefaultTreeModel) getModel()).setRoot(newRoot);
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
			for (HiViewObject n = ho; n != null && n != ((EdgeNode) root).getObject(); n = n.getParent())
				chain.add(0, n);
			List<Object> path = new ArrayList<Object>();
			EdgeNode at = (EdgeNode) root;
			path.add(at);
			for (HiViewObject n : chain) {
				at = at.childFor(n);
				if (at == null)
					break;
				path.add(at);
			}
			setSelectionPath(new TreePath(path.toArray()));
		}
	}
}
