package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.swing.trees.TreeUtils;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.UiThread;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Base class for trees that display one side of a relation between two domain
 * objects.
 */

public abstract class EdgeTree extends JTree {

	/**
	 * The browser controller
	 */

	protected final BrowserController controller;

	/**
	 * The side of the relation to which this tree applies: 0 for the from side,
	 * 1 for the to side.
	 */

	private byte side;

	/**
	 * The domain relation being represented
	 */

	private PairBase relationship = null;

	/**
	 * Determines whether this tree "has the focus" (not the same as Swing's
	 * notion of component focus)
	 */

	boolean focused = false;

	/**
	 * Creates a tree for the given side of the relation
	 */

	public EdgeTree(BrowserController controller, byte side) {

		this.controller = controller;
		this.side = side;

		// The tree starts without a model and gets its contents only from subclasses.
		super.setModel(null);

		// Single selection lets getSelectedNode take the last component of the one selected path.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setRootVisible(false);
		setShowsRootHandles(true);

		// register the tree with the manager (needed for tooltips)

		ToolTipManager.sharedInstance().registerComponent(this);

	}

	/**
	 * Called in the <CODE>setRelationship</CODE> method
	 */

	protected abstract void onRelationshipSet(PairBase relationship);

	/**
	 * Refreshes the underlying model
	 */

	protected abstract void refresh();

	/**
	 * @return the side of the relation to which this tree applies: 0 for the
	 *         from side, 1 for the to side.
	 */

	public final byte getSide() {
		return side;
	}

	/**
	 * Sets the side of the relation to which this tree applies and refreshes
	 * the tree if it changed.
	 */

	final void setSide(byte side) {
		// Refreshes only on an actual change of side.
		if (this.side != side) {
			this.side = side;
			refresh();
		}
	}

	/**
	 * @return the currently selected node in the tree
	 */

	public final EdgeNode getSelectedNode() {
		TreePath selPath = getSelectionPath();
		return selPath == null ? null : (EdgeNode) selPath.getLastPathComponent();
	}

	/**
	 * @return the currently selected domain object in the tree
	 */

	public final HiViewObject getSelectedObject() {
		EdgeNode selectedNode = getSelectedNode();
		return selectedNode == null ? null : selectedNode.getObject();
	}

	/**
	 * The method that is overridden in subclasses.
	 * 
	 * @param ho the domain object to be selected.
	 */

	public void setSelectedObject(HiViewObject ho) {
		// EdgeTreesPanel.setTreeSelections calls this, so any subclass used there must override
		// it.
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the domain relation being represented
	 */

	public final PairBase getRelationship() {
		return relationship;
	}

	/**
	 * Sets the domain relation being represented
	 */

	public final void setRelationship(PairBase relationship) {

		this.relationship = relationship;

		// The hook runs on the caller's thread, which may be a RelationLoader thread. Only the
		// tree update below is posted to the UI thread.
		onRelationshipSet(relationship);

		UiThread.invokeLater(new Runnable() {
			public void run() {
				TreeUtils.update(EdgeTree.this);
			}
		});

	}

	/**
	 * Overrides the JComponent method to return a tooltip for the node under the
	 * mouse pointer
	 * 
	 * @see javax.swing.JComponent#getToolTipText(MouseEvent)
	 */

	public String getToolTipText(MouseEvent e) {

		try {

			int x = e.getX();
			int y = e.getY();

			// try to obtain the path underneath the mouse pointer

			TreePath path = getPathForLocation(x, y);

			// return the tooltip for that path's last component

			if (path != null) {

				// Assumes every node in the model is an EdgeNode.
				EdgeNode node = (EdgeNode) path.getLastPathComponent();
				HiViewObject attribute = node.getObject();

				String treepathSeparator = AppFactory.getInstance().getSettings().getPathSeparator();
				return MSModule.formatForDisplay(attribute.getName(true), treepathSeparator);

			}

		} catch (Exception e2) {
			// Any failure is logged, and the default tooltip is returned instead.
			HeadwayLogger.warning(e2);
		}

		return super.getToolTipText(e);

	}

}
