package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.PairBase;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.ResizableSplitPane;
import com.miretra.widgets.panels.CardPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * On screen, contains (a) <CODE>BrowserTreesPanel</CODE> representing relations
 * on the domain relation and (b)
 * <CODE>RelationTablePanel</CODE> for a "flat" view of selected relations. 
 */

public class SplitViewPanel implements ChangeListener {

	/**
	 * Shows exactly one of the entries in panes at a time, chosen by viewMode.
	 */
	private final CardPanel container;
	private final BrowserTreesPanel treePanel;
	private final RelationTablePanel tableView;

	/**
	 * Indexed by view mode: 0 is the tree panel, 1 is the table, 2 is a split pane holding both.
	 * Entry 2 is built only when mode 2 is entered.
	 */
	private final JComponent[] panes = new JComponent[3];
	/**
	 * Starts at -1 so that the first setViewMode call always passes the change check, whatever
	 * mode it asks for.
	 */
	private int viewMode = -1;

	/** What the panel shows, made when first asked for. */
	private BreakoutContext context;

	/**
	 * Starts in view mode 0, which shows the tree panel only.
	 */

	public SplitViewPanel(BrowserController controller) {
		this(controller, 0);
	}

	public SplitViewPanel(BrowserController controller, int initialViewMode) {

		treePanel = new BrowserTreesPanel(controller);
		tableView = new RelationTablePanel(controller);

		panes[0] = treePanel.getPanel();
		panes[1] = tableView.getComponent();
		panes[2] = null;

		container = new CardPanel();

		treePanel.addChangeListener(this);
		setViewMode(initialViewMode);

		container.addComponentListener(new ComponentAdapter() {

			public void componentResized(ComponentEvent e) {

				// Outside mode 2 a resize drops the cached split pane, so the next switch to mode
				// 2 builds a new one with the default divider position.
				if (viewMode != 2)
					panes[2] = null;

			}
		});

	}

	public JComponent getComponent() {
		return container;
	}

	/**
	 * Delegates to <CODE>BrowserTreesPanel</CODE> and
	 * <CODE>RelationTablePanel</CODE>.
	 */

	public void setRelationship(PairBase relation) {
		treePanel.setRelationship(relation);
		tableView.setRelationship(relation);
	}

	/** What the panel shows: the pair, its headers and the options of its trees. */
	public BreakoutContext getContext() {
		if (context == null)
			context = new BreakoutContext(this);
		return context;
	}

	/** Shows the pair (null for none): same as setting it on {@link #getContext()}. */
	public void setPair(PairBase pair) {
		getContext().setPair(pair);
	}

	/** The two trees of the panel; same as {@link #getTreePanel()}. */
	public BrowserTreesPanel getTreeView() {
		return treePanel;
	}

	/** The listener hears the mouse on the trees and the table; same as {@link #addMouseListener}. */
	public void addTreeMouseListener(MouseListener ml) {
		addMouseListener(ml);
	}

	public BrowserTreesPanel getTreePanel() {
		return treePanel;
	}

	public RelationTablePanel getTableView() {
		return tableView;
	}

	public void addMouseListener(MouseListener ml) {
		treePanel.addMouseListener(ml);
		tableView.addMouseListener(ml);
	}

	public void setViewMode(int mode) {

		if (viewMode != mode) {

			viewMode = mode;

			if (mode == 2) {

				JSplitPane horizontalSplitter = (JSplitPane) panes[2];

				if (horizontalSplitter == null) {
					horizontalSplitter = new ResizableSplitPane(JSplitPane.VERTICAL_SPLIT);
					horizontalSplitter.setResizeWeight(0.4);
					horizontalSplitter.setDividerLocation(0.6);
					panes[2] = horizontalSplitter;
				}

				// A Swing component has one parent, so the tree and table are moved into the split
				// pane again each time mode 2 is entered.
				horizontalSplitter.setTopComponent(treePanel.getPanel());
				horizontalSplitter.setBottomComponent(tableView.getComponent());
				tableView.setRelationship(treePanel.getCompositeRelationship());

			}

			// Modes outside 0 to 2 throw ArrayIndexOutOfBoundsException here.
			container.showComponent(panes[viewMode]);

		}

	}

	public void stateChanged(ChangeEvent e) {

		// The table follows the composite relationship only in split mode, where both views are
		// shown together.
		if (viewMode == 2) {
			tableView.setRelationship(treePanel.getCompositeRelationship());
		}

	}

}
