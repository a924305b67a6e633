package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.PairTraits;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.swing.trees.TreeUtils;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.LabelDecorator;
import com.miretra.widgets.SummaryLabel;
import com.miretra.widgets.UiThread;
import com.miretra.widgets.graphview.GraphColors;
import com.miretra.widgets.icons.PairIcons;
import com.miretra.widgets.panels.PanelListener;
import com.miretra.widgets.panels.TreePairPanel;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupHandler;
import com.miretra.widgets.popup.PopupMenuBuilder;
import com.miretra.widgets.progress.ProgressIndicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * On the screen, contains two <CODE>EdgeTree</CODE> views and allows user to
 * refine relations across them.
 */

@SuppressWarnings("serial")
public abstract class EdgeTreesPanel implements DelayedRunner.Callback, PanelListener, FocusListener, TreeSelectionListener {

	protected final BrowserController controller;

	/**
	 * Indexed by side: 0 is the first view and 1 is the second. refreshTrees fills it again from
	 * the panel's views.
	 */
	private final TreePairPanel panel;
	private final EdgeTree[] trees = new EdgeTree[2];

	/**
	 * Used to monitor the state of the <CODE>trees</CODE>. Clients can
	 * register change listeners if linked actions are required
	 * 
	 * @see #addChangeListener
	 */

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * Shared runner through which tree selection events are handled
	 */

	private static final DelayedRunner helper = new DelayedRunner();

	private final java.awt.Color selectedColor;

	private final java.awt.Color unfocusedColor;

	/**
	 * Base relationship, used when neither tree has a relationship
	 */

	protected PairBase relationship = null;

	/**
	 * Relationship computed from the current state of the two
	 * <CODE>trees</CODE>
	 */

	private PairBase compositeRelationship;

	/**
	 * If <CODE>true</CODE> the unfocusedColor will be used for the selection
	 * background of the tree that is not focused. The default is
	 * <CODE>false</CODE>
	 */

	private boolean dimUnfocused = false;

	/**
	 * Creates the panel and loads its trees.
	 */

	public EdgeTreesPanel(BrowserController controller) {

		this.controller = controller;
		panel = new TreePairPanel(this);

		selectedColor = new DefaultTreeCellRenderer().getBackgroundSelectionColor();
		unfocusedColor = Color.GRAY;

		// refreshTrees reads the views from panel and throws if they are missing. The loader thread
		// it makes starts from the event queue, so computeRelationship runs on the complete
		// subclass.
		refreshTrees();

	}

	/**
	 * Implemented to return a customized <CODE>SummaryLabel</CODE>
	 * 
	 * @see com.miretra.widgets.panels.PanelListener#createSummary()
	 */

	public Component createSummary() {

		return new SummaryLabel();

	}

	/**
	 * Implemented to return a scrollable <CODE>EdgeTree</CODE> with a custom
	 * cell renderer
	 * 
	 * @see com.miretra.widgets.panels.PanelListener#createView(int)
	 */

	public Component createView(int side) {

		// A side of -1 maps to 0, and every other value maps to 1.
		side = side == -1 ? 0 : 1;

		EdgeTree tree = createTree(controller, (byte) side);
		tree.setCellRenderer(new NodeCellRenderer());
		tree.addTreeSelectionListener(this);
		tree.addFocusListener(this);

		// refreshTrees gets the tree back through this scroll pane's viewport, so the view must
		// stay wrapped this way.
		return new JScrollPane(tree);

	}

	protected abstract EdgeTree createTree(BrowserController controller, byte side);

	protected abstract PairBase computeRelationship(HiViewObject[] hoSelections);

	public final JComponent getPanel() {
		return panel;
	}

	public final TreePairPanel getPanelWidget() {
		return panel;
	}

	public final void disposeTrees() {
		TreeUtils.update(trees[0]);
		TreeUtils.update(trees[1]);
	}

	public final void addChangeListener(ChangeListener cl) {
		changeListeners.add(cl);
	}

	public final EdgeTree getTree(byte side) {
		return trees[side];
	}

	public final PairBase getCompositeRelationship() {
		return compositeRelationship;
	}

	public final void reset() {

		// Pending scheduled selection handling is cancelled before the composite is cleared.
		helper.cancel();

		compositeRelationship = null;

		updateSummary();

		panel.resetView();

	}

	public final PairBase getBaseRelationship() {
		return relationship;
	}

	/**
	 * Computes the value for <CODE>compositeRelationship</CODE>
	 */

	private PairBase computeCompositeRelationship() {

		// Precedence: if neither tree has a relationship, the base relationship is used. If one
		// tree has a relationship, that one is used. Only when both do are the selections
		// combined.
		if (trees[0].getRelationship() == null && trees[1].getRelationship() == null)
			return relationship;

		if (trees[0].getRelationship() == null)
			return trees[1].getRelationship();

		if (trees[1].getRelationship() == null)
			return trees[0].getRelationship();

		HiViewObject sourceNode = trees[0].getSelectedObject();
		HiViewObject targetNode = trees[1].getSelectedObject();

		if (sourceNode != null && targetNode != null) {

			// Either test succeeding yields a direct pair of the two selected objects.
			if (sourceNode.encloses(targetNode) || targetNode.isEnclosedBy(sourceNode))
				return new com.miretra.foundation.pairs.ObjectPair(sourceNode, targetNode, true);

			else
				return new com.miretra.foundation.hiView.composite.CompositePair(trees[1].getRelationship(), trees[0].getRelationship());

		} else if (sourceNode != null || targetNode != null) {

			// Exactly one selection is set here, so the pair has a null end.
			return new com.miretra.foundation.pairs.ObjectPair(sourceNode, targetNode, true);

		} else { // shouldn't happen

			HeadwayLogger
					.info("[EdgeTreesPanel] WARNING: encountered unexpected state calculating composite relationship for "
							+ sourceNode + " to " + targetNode);
			// A null composite is shown by updateSummary as the empty grey state.
			return null;

		}

	}

	/**
	 * Implemented to schedule a refresh on the trees through the shared
	 * <CODE>DelayedRunner</CODE>.
	 * 
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(TreeSelectionEvent)
	 */

	public final void valueChanged(TreeSelectionEvent e) {
		// Selections are not handled here. The event is passed to the shared runner, and it comes
		// back to execute as busyRelease.
		helper.schedule(e, this, true);
	}

	/**
	 * Implemented to initiate a refresh on the trees
	 */

	public final void execute(Object busyRelease) {
		TreeSelectionEvent e = (TreeSelectionEvent) busyRelease;
		EdgeTree tree = (EdgeTree) e.getSource();

		// Only the tree whose selection changed is reloaded. loadTree sets the relationship of the
		// opposite tree.
		new RelationLoader(new EdgeTree[] { tree });
	}

	public final void onPanelChanged(TreePairPanel source, int orientation) {
		refreshTrees();
	}

	/**
	 * Fetches the two trees from the component. Resets the side for each tree.
	 */

	public final void refreshTrees() {
		// The trees are read again because the panel may swap its views. The side is assigned by
		// position, so the first view is always side 0.
		trees[0] = (EdgeTree) ((JScrollPane) panel.getFirstView()).getViewport().getView();
		trees[1] = (EdgeTree) ((JScrollPane) panel.getSecondView()).getViewport().getView();

		for (byte side = 0; side < 2; side++) {
			trees[side].setSide(side);
		}

		// Reloads from both trees, so each one gets a relationship computed from the other's
		// selection.
		new RelationLoader(trees);
	}

	/**
	 * Refreshes the composite relationship and the summary
	 */

	public final void refresh() {
		if (compositeRelationship != null) {
			compositeRelationship.refresh();
			updateSummary();
		}
	}

	public void setTreeSelections(HiViewObject fromObject, HiViewObject toObject) {
		try {
			// Listeners are detached so that the two programmatic selections start no loaders of
			// their own.
			trees[0].removeTreeSelectionListener(this);
			trees[1].removeTreeSelectionListener(this);

			trees[0].setSelectedObject(fromObject);
			trees[1].setSelectedObject(toObject);

			trees[0].scrollPathToVisible(trees[0].getSelectionPath());
			trees[1].scrollPathToVisible(trees[1].getSelectionPath());
		} finally {
			// The listeners are re-attached even when setSelectedObject throws, as the base
			// EdgeTree version does.
			trees[0].addTreeSelectionListener(this);
			trees[1].addTreeSelectionListener(this);
		}
		// A single full reload replaces the per-selection loads that were suppressed above.
		refreshTrees();
	}

	/**
	 * Populates the view with the appropriate relationship(s)
	 */

	private class RelationLoader extends Thread {

		private final EdgeTree[] loaded;
		private final ProgressIndicator progress;

		RelationLoader(EdgeTree[] loaded) {

			this.loaded = loaded;

			// progress is always null here, so the busy calls in run are skipped.
			progress = null;

			setPriority(Thread.NORM_PRIORITY);

			// Constructing a loader is enough to run it on its own thread, started from the event
			// queue: one made in the panel's constructor starts once the subclass is complete.
			UiThread.invokeLater(this::start);

		}

		public void run() {

			try {

				if (progress != null)
					progress.setBusy(true);

				// compute the relation for each tree

				for (int i = 0; i < loaded.length; i++) {
					loadTree(loaded[i]);
				}

				// compute the 'fulfillment'

				compositeRelationship = computeCompositeRelationship();

				// fire state change action. We need to do this in the GUI event thread

				UiThread.invokeLater(new Runnable() {

					public void run() {

						updateSummary();

						for (Iterator it = changeListeners.iterator(); it.hasNext();) {

							ChangeListener cl = (ChangeListener) it.next();
							cl.stateChanged(new ChangeEvent(EdgeTreesPanel.this));

						}

					}

				});

			} finally {

				if (progress != null)
					progress.setBusy(false);

			}

		}

		/**
		 * Sets on the tree of the opposite side the relationship computed from
		 * the selection of the specified tree.
		 */

		private void loadTree(EdgeTree tree) {

			// Build up the list of selections.

			HiViewObject[] hoSelections = new HiViewObject[2];
			// Only the selecting tree's side is filled in. For example, a selection in the side-1
			// tree gives {null, obj}, and the result is set on tree 0.
			hoSelections[tree.getSide()] = tree.getSelectedObject();

			trees[Edge.opposite(tree.getSide())].setRelationship(computeRelationship(hoSelections));

		}

	}

	/**
	 * Organizes the summary label to report on the current relations
	 */

	protected void updateSummary() {

		SummaryLabel label = (SummaryLabel) panel.getSummary();

		PairBase pair = compositeRelationship;

		// A null pair or a count below 1 shows the grey empty state with no text.
		if (pair == null || pair.getCount() < 1) {

			label.color = Color.LIGHT_GRAY;
			label.layout = 4;
			label.alignment = 0;
			label.style = SummaryLabel.PLAIN_STYLE;
			label.text = null;

		} else {

			label.icon = PairIcons.forScheme(controller.getBrowser().getIcons()
					.getScheme()).iconFor(pair);
			label.color = PairTraits
					.getKind(pair) != 2 ? GraphColors.colors[0] : Color.BLACK;
			// The count uses the default locale, so 12345 becomes "12,345" in an English locale.
			label.text = NumberFormat.getNumberInstance().format(pair.getCount());
			label.layout = 4;

			int profile = pair.getProfile();

			if (profile == 1) {

				// Profile 1 is emphasised and centred. Profile 2 is plain and centred. Any other
				// profile is plain and left-aligned.
				label.style = PairTraits.isFlagged(pair) ? SummaryLabel.FLAGGED_EMPHASIS_STYLE : SummaryLabel.EMPHASIS_STYLE;
				label.layout = 4;
				label.alignment = 1;

			} else if (profile == 2) {

				label.style = PairTraits.isFlagged(pair) ? SummaryLabel.FLAGGED_PLAIN_STYLE : SummaryLabel.PLAIN_STYLE;
				label.layout = 4;
				label.alignment = 1;

			} else if (profile == 2) {

				label.style = PairTraits.isFlagged(pair) ? SummaryLabel.FLAGGED_EMPHASIS_STYLE : SummaryLabel.EMPHASIS_STYLE;
				label.layout = 3;
				label.alignment = 0;

			} else {

				label.style = PairTraits.isFlagged(pair) ? SummaryLabel.FLAGGED_PLAIN_STYLE : SummaryLabel.PLAIN_STYLE;
				label.layout = 4;
				label.alignment = 0;

			}

		}

		label.repaint();

		// The tooltip is cleared for a null pair but kept for an empty one.
		label.setToolTipText(pair == null ? null : pair.toString());

	}

	/**
	 * Implemented to make the focused tree the active and dim the other one.
	 * 
	 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
	 */

	public void focusGained(FocusEvent e) {
		activateTree((EdgeTree) e.getSource());
	}

	/**
	 * Implemented to do nothing
	 * 
	 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
	 */

	public void focusLost(FocusEvent e) {}

	/**
	 * Makes the specified tree active. Makes the other tree not.
	 */

	private void activateTree(EdgeTree tree) {

		// Does nothing if the tree is already active. Otherwise both trees are switched together,
		// so exactly one is focused.
		if (!tree.focused) {

			EdgeTree other = trees[Edge.opposite(tree.getSide())];

			setTreeActive(tree, true);
			setTreeActive(other, false);

			UiThread.invokeLater(new Runnable() {
				public void run() {
					panel.repaint();
				}
			});

		}

	}

	private void setTreeActive(EdgeTree tree, boolean active) {

		tree.focused = active;

		// The grey selection background is used only when dimUnfocused is set and the tree is
		// inactive.
		if (!dimUnfocused || active) {

			((DefaultTreeCellRenderer) tree.getCellRenderer()).setBackgroundSelectionColor(selectedColor);

		} else {

			((DefaultTreeCellRenderer) tree.getCellRenderer()).setBackgroundSelectionColor(unfocusedColor);

		}

	}

	/**
	 * Popup handler that supplies the composite relationship
	 */

	public class FilterAction extends PopupHandler {

		public FilterAction(PopupMenuBuilder builder) {
			super(builder);
		}

		protected void prepare(PopupEvent event) {

			event.setTarget(event.getComponent());
			// The value is taken at popup time and may be null.
			event.setValue(getCompositeRelationship());

		}

		protected void select(PopupEvent event) {
			// not required
		}

	}

	/**
	 * Customized renderer for the trees.
	 */

	private class NodeCellRenderer extends DefaultTreeCellRenderer implements LabelDecorator {

		/**
		 * Implemented to set the object's icon
		 */

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			try {

				boolean composeTree = ((EdgeTree) tree).focused;

				EdgeNode node = (EdgeNode) value;
				String text = textOf(node);

				super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);

				// Set icon

				setIcon(controller.getBrowser().getIcons().iconFor(node.getObject()));
				// Using the same icon keeps a disabled node's icon, so only its text is greyed.
				setDisabledIcon(getIcon());

				NodeTextRenderer.applyStyle(controller, node.getObject(), this, sel);

				// Inactive nodes are shown disabled, except in the focused tree
				// while unfocused trees are dimmed

				if ((!dimUnfocused || !composeTree) && !node.isActive()) {
					setEnabled(false);
				}

			} catch (Exception e1) { // catch and ignore any exceptions:

				// On any failure the raw value is rendered with the default renderer.
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}

			return this;
		}

		// implement method from label decorator

		public void decorate(JLabel label, Object value, boolean selected) {
			//do nothing.
		}

		// methods from LabelDecorator

		public String textOf(Object nod) {

			EdgeNode node = (EdgeNode) nod;
			// Kind 1 nodes show their short name, and all other nodes show their label.
			String text = node.getKind() == 1 ? node.getObject().getName(false)
					: node.getObject().getLabel(true);
			String delimiter = AppFactory.getInstance().getSettings().getPathSeparator();

			return MSModule.formatForDisplay(text, delimiter);

		}

	}

}
