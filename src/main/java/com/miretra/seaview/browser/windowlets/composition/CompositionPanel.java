/*
 * Builds a border-layout panel with the pair of trees in the centre and the dependency diagram
 * along the bottom, and sends the trees' change events to selectionMayHaveChanged. That handler
 * redraws the diagram on every event but tells this panel's listeners only when a side's selection
 * differs from the pair last told. setTarget roots the trees at the model's root through an object
 * pair and forgets the pair last told; resetView clears the trees first and then does the same.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pairs.ObjectPair;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.relations.BrowserTreesPanel;
import com.miretra.seaview.selection.SelectionList;
import com.miretra.widgets.DiagramPanel;
import com.miretra.widgets.controls.PaddleController;
import com.miretra.widgets.panels.TreePairPanel;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupHandler;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The collaborations of a model: two trees of its items, the users on the left and the items used
 * on the right. An item selected on one side narrows the other side to its collaborators; a
 * diagram below shows the dependency between the items selected. A paddle gives one side or the
 * other more room, and the sides can be flipped.
 */
public class CompositionPanel {

	private final BrowserTreesPanel trees;

	private final DiagramPanel diagram = new DiagramPanel();

	private final JPanel component;

	private final PaddleController paddles;

	/**
	 * Copied before each round of notifications, so a listener can add another listener without
	 * disturbing the loop.
	 */
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Kept as given, even when it is not a HiViewContext and the trees therefore show nothing.
	 */
	private ModelContext target;

	/** The items selected when the listeners were last told, so that they are told of changes only. */
	private HiViewObject[] told = new HiViewObject[2];

	public CompositionPanel(BrowserController browser) {
		trees = new BrowserTreesPanel(browser);
		final TreePairPanel pair = (TreePairPanel) trees.getPanel();
		// The paddle controller gets the pair's split pane to resize and swapViews as the call
		// that flips the sides.
		paddles = new PaddleController(pair.getSplitPane(), pair::swapViews);
		// Surface passes added mouse listeners on to trees and diagram, so it is created only
		// after both exist: diagram as a field and trees in the first line of this constructor.
		component = new Surface();
		component.add(pair, BorderLayout.CENTER);
		component.add(diagram, BorderLayout.SOUTH);
		// Every change in the trees goes through selectionMayHaveChanged, which filters out
		// repeats before the listeners hear of it.
		trees.addChangeListener(e -> selectionMayHaveChanged());
	}

	/** The panel; a mouse listener added to it hears the trees and the diagram. */
	public Component getComponent() {
		return component;
	}

	public PaddleController getPaddleController() {
		return paddles;
	}

	/** Told each time the items selected in the trees change. */
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	/** Shows the collaborations of the model (null for none). */
	public void setTarget(ModelContext target) {
		this.target = target;
		// Forgetting the pair last told means the next selection event reaches the listeners even
		// if the same items are selected again.
		told = new HiViewObject[2];
		// Only a HiViewContext has a root to show. Any other context, or null, leaves the trees
		// with no relationship.
		trees.setRelationship(target instanceof HiViewContext
				? new ObjectPair(((HiViewContext) target).root, null, true) : null);
		// The diagram is redrawn directly, since setting the relationship may not come with a tree
		// change event.
		updateDiagram();
	}

	public ModelContext getTarget() {
		return target;
	}

	/** Shows the dependencies of the items selected again, as the model now is. */
	public void refresh() {
		trees.refresh();
		updateDiagram();
	}

	/** Shows the model afresh, with nothing selected. */
	public void resetView() {
		trees.reset();
		// Calling setTarget with the current target rebuilds the trees' relationship and resets
		// told.
		setTarget(target);
	}

	/** Selects the items in the trees: the user on the left, the item used on the right (null for none). */
	public void showNodes(ModelNode left, ModelNode right) {
		// A node that is not a HiViewObject is passed on as null, meaning no selection on that
		// side.
		trees.setTreeSelections(left instanceof HiViewObject ? (HiViewObject) left : null,
				right instanceof HiViewObject ? (HiViewObject) right : null);
	}

	/** One side: 0 the users, 1 the items used. */
	public Side getTree(byte side) {
		// A new Side is made on each call; it keeps only the index and reads its tree every time
		// it is asked.
		return new Side(side);
	}

	/** The items selected in the trees. */
	public SelectionList getSelection() {
		SelectionList selection = new SelectionList();
		// The left side is read first, so when both are selected index 0 is the user and index 1
		// the item used.
		for (byte side = 0; side < 2; side++)
			if (trees.getTree(side).getSelectedObject() != null)
				selection.add(trees.getTree(side).getSelectedObject());
		return selection;
	}

	/** The item selected, when only one is; else null. */
	public ModelNode getSingleSelectedNode() {
		SelectionList selection = getSelection();
		// Returns null both when nothing is selected and when both sides are.
		return selection.size() == 1 ? (ModelNode) selection.get(0) : null;
	}

	private void selectionMayHaveChanged() {
		// The diagram is redrawn before the repeat check, so it stays current even for events the
		// listeners never hear of.
		updateDiagram();
		HiViewObject[] now = { trees.getTree((byte) 0).getSelectedObject(), trees.getTree((byte) 1).getSelectedObject() };
		// Objects.equals covers sides with nothing selected: two nulls count as equal.
		if (Objects.equals(now[0], told[0]) && Objects.equals(now[1], told[1]))
			return;
		told = now;
		// Each listener gets its own ChangeEvent, with this panel as the source.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
			l.stateChanged(new ChangeEvent(this));
	}

	/** Draws the dependency between the items selected: "any" stands for a side with none. */
	private void updateDiagram() {
		PairBase shown = trees.getCompositeRelationship();
		// No model, no composite relationship or an empty selection clears the diagram with three
		// nulls. Otherwise sides 0 and 1 give the labels, and the count is formatted for the
		// default locale: for example, 1234 becomes 1,234 in an English locale.
		if (target == null || shown == null || getSelection().isEmpty())
			diagram.setDiagram(null, null, null);
		else
			diagram.setDiagram(shown.getLabel((byte) 0), shown.getLabel((byte) 1),
					NumberFormat.getInstance().format(shown.getCount()));
	}

	/** One side of the panel. */
	public class Side {

		private final byte side;

		Side(byte side) {
			this.side = side;
		}

		/** The item selected on this side, or null. */
		public HiViewObject getSelectedNode() {
			return trees.getTree(side).getSelectedObject();
		}
	}

	/** Popup menus on the diagram: they are about the items the diagram shows. */
	public class PanelPopupHandler extends PopupHandler {

		public PanelPopupHandler(PopupMenuBuilder builder) {
			super(builder);
		}

		@Override
		protected void prepare(PopupEvent event) {
			SelectionList selection = getSelection();
			// With nothing selected, the event gets no target or value here.
			if (!selection.isEmpty()) {
				event.setTarget(diagram);
				// A single selected item is passed as itself; two are passed as the whole list.
				event.setValue(selection.size() == 1 ? selection.get(0) : selection);
			}
		}

		/** The diagram shows the selection of the trees already; it takes the focus for the menu. */
		@Override
		protected void select(PopupEvent event) {
			diagram.requestFocusInWindow();
		}
	}

	/** The panel: a mouse listener added to it is added to the trees and the diagram as well. */
	private class Surface extends JPanel {

		private static final long serialVersionUID = 1L;

		Surface() {
			super(new BorderLayout());
		}

		@Override
		public synchronized void addMouseListener(MouseListener l) {
			// Swing gives a mouse event to the deepest component that has mouse listeners, so
			// without this, clicks on the trees or the diagram would never reach a listener added
			// to the panel.
			super.addMouseListener(l);
			trees.addMouseListener(l);
			diagram.addMouseListener(l);
		}
	}
}
