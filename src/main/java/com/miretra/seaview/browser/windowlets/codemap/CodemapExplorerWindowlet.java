/*
 * Shows the contents of the current codemap in five tabs: its items, the descendants of the
 * current node, tagged items, and the dependency and feedback overrides. The windowlet fills the
 * panels from the layering carried by incoming navigations and mirrors their selected elements as
 * table selections. In the other direction, a user selection in a panel or in the descendants
 * table is turned into a navigation sent to the navigator. The syncingSelection flag and the
 * source check in navigated keep the windowlet's own selection changes and navigations from
 * echoing back into it. Edits and view lifecycle events repopulate or clear the tabs.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.NodeAdapter;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.EditListener;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringOverride;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.DependsOverride;
import com.miretra.foundation.layering.runtime.FeedbackOverride;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.HiSelectionFactory;
import com.miretra.seaview.browser.Navigation;
import com.miretra.seaview.browser.common.NodeLabelProvider;
import com.miretra.seaview.browser.common.actions.NodeAction;
import com.miretra.seaview.browser.common.column.ItemColumn;
import com.miretra.seaview.browser.common.column.ItemModel;
import com.miretra.seaview.browser.common.column.SizeColumn;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.pages.PageModel;
import com.miretra.widgets.EventBouncer;
import com.miretra.widgets.actions.ActionSeparator;
import com.miretra.widgets.table.Bundle;
import com.miretra.widgets.table.TableRefreshHandler;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

public class CodemapExplorerWindowlet extends AbstractWindowlet implements EditListener, ListSelectionListener, EventBouncer.Listener {
	
	private final PageModel pageModel;
	
	private final JTabbedPane tabs = new JTabbedPane();
	private final DependencyPanel itemsPanel, dependsPanel, feedbackPanel, tagsPanel;
	
	private final Bundle descendantsTable;
	private final ItemModel descendantsModel;
	private final EventBouncer selectionHandler;

	/**
	 * Set while selectRows changes table selections in code, so the panel listeners ignore those
	 * changes instead of starting a navigation.
	 */
	private boolean syncingSelection = false;
	
	/**
	 * Last page received from a layering or element navigation; editPerformed replays it through
	 * navigated to rebuild the tabs.
	 */
	private CodemapPage currentPage;
	/**
	 * Layering behind the panels; only navigated sets it, and only a full clear or a navigation
	 * without a layering drops it.
	 */
	private Model layering;
		
	public CodemapExplorerWindowlet(BrowserView browser, Element config) {
		
		super(browser, config);

		pageModel = new PageModel(app.getSettings().getPageSettings(), app.getPreferences().getPageOptions(), true);
		
		itemsPanel = new DependencyPanel(browser, pageModel, false, this);
		dependsPanel = new DependencyPanel(browser, pageModel, true, this);
		feedbackPanel = new DependencyPanel(browser, pageModel, true, this);
		
    	descendantsTable = new Bundle(false);
    	
		// The handler is created for its effect on the descendants table and is not kept in a
		// field.
		new SelectionKeeper();
        
    	descendantsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	selectionHandler = new EventBouncer(200);
    	// The windowlet listens to the descendants table itself; SelectionKeeper removes and
    	// re-adds this same listener around refreshes.
    	descendantsTable.getSelectionModel().addListSelectionListener(this);
		
    	descendantsTable.addMouseListener(new DoubleClickListener());
    	
		descendantsModel = new ItemModel();
	    descendantsModel.addColumn(new SizeColumn());
	    descendantsModel.addColumn(new ItemColumn(new NodeLabelProvider(app, true, true)));

		descendantsTable.setModel(descendantsModel);

		tagsPanel = new DependencyPanel(browser, pageModel, false, this);
		
		tabs.addTab("Items", null, itemsPanel, "Items");
		tabs.addTab("Descendants", null, descendantsTable.getScrollPane(), "Descendants");
		tabs.addTab("Tags", null, tagsPanel, "Tags");
		tabs.addTab("Depends", null, dependsPanel, "Depends");
		tabs.addTab("Feedback", null, feedbackPanel, "Feedback");
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateState();
			}
		});
		
		listenForSelection(itemsPanel, false);
		listenForSelection(tagsPanel, false);
		listenForSelection(dependsPanel, false);
		listenForSelection(feedbackPanel, false);
		
		actions.add(new ActionSeparator());
		actions.add(new NodeAction(browser, this));
		
	}
	
	private void listenForSelection(final DependencyPanel panel, final boolean treeMapHighlightsOnly) {
		panel.getTable().getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// The panels share this one listener body; the panel whose selection is read
					// is always the currently selected tab.
					if (e.getSource() == this) return;
					if (syncingSelection) return;
					if (tabs.getSelectedComponent() instanceof DependencyPanel) {
						LayeringElement[] items = toElements(((DependencyPanel) tabs.getSelectedComponent()).getSelectedItems());
						ViewNode node = null;
						// An empty selection navigates with a null node but still passes the empty
						// element array, so other views can clear their placement.
						if (items != null && items.length > 0) node = findNode(items);
						navigator.navigate(new PlacementStep(CodemapExplorerWindowlet.this, node, layering, items));
					}
				}
				private LayeringElement[] toElements(List selected) {
					LayeringElement[] items;
					if (selected == null || selected.isEmpty()) {
						items = new LayeringElement[0];
					} else {
						items = new LayeringElement[selected.size()];
						selected.toArray(items);
					}
					return items;
				}
				// Walks up from the first selected cell until a cell's binding has a node. For
				// example, a cell with no node whose parent is bound to node N gives N. If no
				// ancestor has a node, the graph root is used. A first item that is not a Cell
				// gives null.
				private ViewNode findNode(LayeringElement[] items) {
					ViewNode node = null;
					if (items != null && items.length > 0) {
						if ((items[0] instanceof Cell)) {
							Cell cell = (Cell) items[0];
							while (node == null && cell != null) {
								node = cell.getBinding().getNode();
								cell = cell.getParent();
							}
							if (node == null) {
								node = navigator.getGraph().rootNode;
							}
						}
					} else {
						node = navigator.getGraph().rootNode;
					}
					return node;
				}
			}
		);		
	}
	
	/**
	 * Tags are reloaded from the layering, but only the items, depends and feedback panels get
	 * their rows selected.
	 */
	private void showSelection(LayeringElement[] items) {
		if (layering != null) tagsPanel.setItems(layering.getTaggedItems());
		selectRows(itemsPanel, items);
		selectRows(dependsPanel, items);
		selectRows(feedbackPanel, items);
	}

	/**
	 * Matching is by identity, not equals. The view scrolls to the row of the first item that
	 * matches, not to the lowest row. For example, items [B, A] with B at row 5 and A at row 2
	 * scroll to row 5.
	 */
	private void selectRows(DependencyPanel table, LayeringElement[] items) {
		syncingSelection = true;
		table.getTable().getSelectionModel().clearSelection();
		int firstSelected = -1;
		for (int i = 0; items != null && i < items.length; i++) {
			LayeringElement item = items[i];
			for (int row = 0; row < table.getModel().getRowCount(); row++) {
				if (item == (LayeringElement) table.getModel().getItemAt(row)) {
					table.getTable().getSelectionModel().addSelectionInterval(row, row);
					if (firstSelected == -1) firstSelected = row;
				}
			}
		}
		if (firstSelected >= 0) {
			table.getTable().scrollRectToVisible(
				table.getTable().getCellRect(firstSelected, 0, true)
			);
		}
		table.getTable().repaint();
		syncingSelection = false;
	}
		
	public String getDefaultTitle() {
		return "Map contents";
	}

	public Component getContent() {
		return tabs;
	}
	
	@Override
	public String getHelpId() {
		// Each dependency tab has its own help topic; the descendants tab falls back to the
		// inherited id.
		if (tabs.getSelectedComponent() == itemsPanel) return "visible-items";
		if (tabs.getSelectedComponent() == dependsPanel) return "visible-dependency";
		if (tabs.getSelectedComponent() == feedbackPanel) return "vfd";
		if (tabs.getSelectedComponent() == tagsPanel) return "visible-tagged-items";
		return super.getHelpId();
	}

	/**
	 * An edit was performed - recalculate the layering
	 */
	public void editPerformed(LayeringEdit event) {
		// Replaying the last page re-reads the layering's items and overrides after the edit;
		// before any page arrives, edits are ignored.
		if (currentPage != null) {
			navigated(currentPage);
		}
	}

	@Override
	protected void onHiViewOpened(HiViewContext keys) {
		// Pairs with the removal in onHiViewClosed.
		app.getWorkspace().getEditManager().addEditListener(this);
		// A layering kept through a refresh is shown again without waiting for a new navigation.
		if (layering != null) {
			tagsPanel.setItems(layering.getTaggedItems());
			populateTabs();
		}
	}

	@Override
	protected void onHiViewRefreshed(HiViewContext keys) {
		// A reset keeps layering so that onHiViewOpened can repopulate the tabs; only onHiViewClosed
		// drops it.
		clearContent(false);
		currentPage = null;
	}

	@Override
	protected void onStructureChanged(HiViewContext keys, ChangeSet history) {
		if (null != layering) {
			tagsPanel.setItems(layering.getTaggedItems());
		}
		if(tabs!=null) {
			// Forces the tab components to rebuild their look so the changed structure is redrawn.
			tabs.updateUI();
		}
	}

	
	@Override
	protected void onHiViewClosed(HiViewContext keys) {
		if (app.getWorkspace().getEditManager() != null) app.getWorkspace().getEditManager().removeEditListener(this);
		// Unlike a refresh, closing also drops the layering, so reopening shows empty tabs until a
		// navigation arrives.
		clearContent(true);
		currentPage = null;
	}
	
	private void clearContent(boolean clearModel) {
		itemsPanel.setItems((List)null);
		dependsPanel.setItems((List)null);
		descendantsModel.clear();
		feedbackPanel.setItems((List)null);
		tagsPanel.setItems((List)null);
		if (clearModel) layering = null;
	}
	
	/**
	 * Requires a non-null layering; both callers check this first.
	 */
	private void populateTabs() {
		itemsPanel.setItems(layering.getElements(true, true));
		List<LayeringOverride> dependencyOverrides = new ArrayList<LayeringOverride>();
		List<LayeringOverride> displayedOverrides = new ArrayList<LayeringOverride>();
		// All overrides: DependsOverride goes to the depends tab only
		// and FeedbackOverride to both tabs; other override types are shown on neither.
		List<LayeringOverride> overrides = layering.getOverrides();
		if (overrides != null) {
			for (LayeringOverride override : overrides) {
				if (override instanceof DependsOverride) {
					// shown on the depends tab only
					dependencyOverrides.add(override);
				} else if (override instanceof FeedbackOverride) {
					// shown on both the depends and the feedback tab
					displayedOverrides.add(override);
					dependencyOverrides.add(override);
				}
			}
		}
		dependsPanel.setItems(dependencyOverrides);
		feedbackPanel.setItems(displayedOverrides);
	}

	public void navigated(Navigation nav) {
		// if this navigation came from me, ignore it.
		if (nav.getSource() == this) return;
		
        if (nav != null && nav instanceof LayeringNavigation) {
        	LayeringNavigation current = (LayeringNavigation) nav; 
            currentPage = current;
            layering = current.getLayering();
            if (layering != null) {
            	populateTabs();
            	showSelection(current.getSelectedElements());
            } else {
                // A layering navigation without a layering empties every tab and forgets the
                // previous layering.
                clearContent(true);
            }
        } else if (nav != null && nav instanceof ElementNavigation) {
            // An element navigation keeps the current layering and tab contents and only changes
            // which rows are selected.
            currentPage = (ElementNavigation) nav;
            showSelection(((ElementNavigation) nav).getSelectedElements());
        }
        // The descendants tab follows the navigation's node, falls back to the whole graph from
        // its root, and is emptied when there is no graph.
        if (nav != null && nav.getNode() != null) {
        	descendantsModel.setItems(nav.getNode().getDescendants(true));
		}
		else if (navigator.getGraph() != null) {
			descendantsModel.setItems(navigator.getGraph().getRoot().getDescendants(true));
		}
		else {
			descendantsModel.clear();
		}
	}

	@Override
	public HiSelection getHiSelection() {
		return HiSelectionFactory.forNode(getSingleSelectedNode());
	}

	public void valueChanged(ListSelectionEvent evt) {
		// Intermediate events during a drag are skipped; the final event goes to the bouncer,
		// which later calls eventBounced.
		if (!evt.getValueIsAdjusting()) {
			selectionHandler.bounce(evt, this, true);
		}
	}

	/**
	 * Shared by the bouncer and the double-click listener, which passes null. Any exception from
	 * resolving or navigating is swallowed.
	 */
	public void eventBounced(Object src) {
		try {
			ViewNode node = getSingleSelectedNode();
			if (node != null) {
				navigator.navigate(new Navigation(this, node));
            }
		} catch (Exception e3) {
		}
	}
	
	/**
	 * The selected node in the descendants table
	 */
	public ViewNode getSingleSelectedNode() {
        try {
            // A hidden table, for example when another tab is showing, reports no selected node.
            if (!descendantsTable.isVisible()) {
                return null;
            }

            // Uses the lead index, so with single selection this is the one selected row. Any
            // exception while looking up the row gives null.
            return NodeAdapter.toViewNode(descendantsTable.getRowObject(
                descendantsTable.getSelectionModel().getLeadSelectionIndex())
            );
        } catch (Exception e) {
            return null;
        }
	}

	/**
	 * Detaches this windowlet from the descendants table's selection while the table is refreshed
	 */
	private class SelectionKeeper extends TableRefreshHandler {
		private ViewNode sel = null;
		
		SelectionKeeper() {
			super(descendantsTable);			
		}

		@Override
		protected void beforeRefresh(JTable table) {
			// The table listener is detached while the refresh runs, so the row changes it makes
			// do not start navigations through valueChanged.
			sel = getSingleSelectedNode();
			table.getSelectionModel().removeListSelectionListener(CodemapExplorerWindowlet.this);
		}

		@Override
		protected void afterRefresh(JTable table) {
			if (sel != null) {
				// The remembered node is only logged and forgotten; the selection itself is not
				// set again here.
				HeadwayLogger.info("Ought to reselect " + sel);
				sel = null;
			}
			table.getSelectionModel().addListSelectionListener(CodemapExplorerWindowlet.this);
		}
	}

	private class DoubleClickListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent evt) {
			// A left double-click navigates at once instead of going through the bouncer.
			if (evt.getClickCount() == 2) {
				if (SwingUtilities.isLeftMouseButton(evt)) {
					eventBounced(null);
				}
			}
		}
	}
	
}
