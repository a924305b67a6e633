/*
 * Hosts a Swing view of one architecture diagram inside the browser. The constructor builds a
 * DiagramView in a scroll pane, adds toolbar buttons, a viewing-options menu and popup builders,
 * and then puts the windowlet in its deactivated state. Navigation events and lifecycle calls all
 * pass through showDiagram. It switches between the diagram and an empty-state label, and it moves
 * this windowlet's edit listener from the old diagram to the new one. Edits run on the shown
 * diagram come back through editPerformed, which applies them to the view and then refreshes the
 * caption, the selection and which actions are enabled. Viewing options are stored and read back
 * by save and restore under this windowlet's property key.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.brands.Branding;
import com.miretra.foundation.graph.SlicedGraph;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerItem;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringModelListener;
import com.miretra.foundation.layering.edits.CopyToDiagramEdit;
import com.miretra.foundation.layering.edits.DisplayEdit;
import com.miretra.foundation.layering.edits.ExpandEdit;
import com.miretra.foundation.layering.edits.LevelizeEdit;
import com.miretra.foundation.layering.edits.PhysicalExpandEdit;
import com.miretra.foundation.layering.edits.ViewEdit;
import com.miretra.foundation.layering.runtime.ItemSet;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Project;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserClient;
import com.miretra.seaview.browser.BrowserContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.ListHiSelection;
import com.miretra.seaview.browser.ModelChange;
import com.miretra.seaview.browser.Navigable;
import com.miretra.seaview.browser.ProjectListener;
import com.miretra.seaview.browser.common.ExportActionBase;
import com.miretra.seaview.browser.common.NavigationPopupBuilder;
import com.miretra.seaview.browser.common.popup.SelectionPopupBuilder;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.pages.LanguagePages;
import com.miretra.seaview.pages.PageCustomizer;
import com.miretra.util.persist.Persistable;
import com.miretra.util.persist.PropertyNode;
import com.miretra.widgets.actions.ActionGroup;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ActionModel;
import com.miretra.widgets.actions.GroupSelectionListener;
import com.miretra.widgets.actions.ToggleHandler;
import com.miretra.widgets.graphics.OverviewPanel;
import com.miretra.widgets.graphics.export.DiagramExporter;
import com.miretra.widgets.layering.DiagramOptions;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.view.CellDoubleClickHandler;
import com.miretra.widgets.layering.view.DiagramActions;
import com.miretra.widgets.layering.view.DiagramCell;
import com.miretra.widgets.layering.view.DiagramScrollPane;
import com.miretra.widgets.layering.view.DiagramView;
import com.miretra.widgets.layering.view.EditableCell;
import com.miretra.widgets.panels.SwitchPanel;
import com.miretra.widgets.perspective.Perspective;
import com.miretra.widgets.popup.PopupBuilder;
import com.miretra.widgets.popup.PopupContext;

import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import org.jdom2.Element;

/**
 * Listens to the view's model events, to edits on the shown diagram, to radio-group changes in the
 * options menu and to project events, and also takes part in property persistence.
 */
public class DiagramViewerWindowlet extends AbstractWindowlet implements ILWModelListener, LayeringModelListener,
		Persistable, GroupSelectionListener, ProjectListener {

	/**
	 * The diagram being viewed.
	 */
	private final DiagramScrollPane diagramPane;
	/**
	 * Package-visible so the inner action classes can read the current RuntimeDiagram and
	 * selection from it; getDiagram() returns null while no diagram is bound.
	 */
	final DiagramView diagram;

	/*
	 * The component that is shown when there is no diagram to display.
	 */
	private final JLabel emptyLabel;

	/**
	 * The container that shows either the diagram or the empty label.
	 */
	private final SwitchPanel contentPanel;

	/**
	 * Diagram actions built over the view and its scroll pane; refreshSelection passes every
	 * selection change to them through updateSelection.
	 */
	private final DiagramActions actions;

	/**
	 * The export, clipboard and map-to-components actions are enabled only while navigation has a
	 * current model, whatever is selected.
	 */
	protected final ActionHandler exportAction;
	protected final ActionHandler copyToClipboardAction;
	protected final ActionHandler mapToComponentsAction;

	private final JMenu viewMenu;

	/**
	 * Last item the view reported under the mouse; getStatusText shows its toString, and
	 * deactivated resets it to null.
	 */
	private Object highlightedItem = null;

	private final JCheckBoxMenuItem showOverridesItem;
	private final JCheckBoxMenuItem showAllDependenciesItem;
	private final JCheckBoxMenuItem showViolationsItem;
	private final JCheckBoxMenuItem showIconOnCellItem;
	private final JCheckBoxMenuItem showDependenciesOnMouseOverItem;
	private final JCheckBoxMenuItem disableUnassocCellsItem;
	private final JCheckBoxMenuItem compressHorizontalItem;
	private final JCheckBoxMenuItem compressVerticalItem;

	private final JRadioButtonMenuItem showNameOnCellItem;
	private final JRadioButtonMenuItem showDetailsOnCellItem;

	private final JRadioButtonMenuItem dependenciesSelectedItem;
	private final JRadioButtonMenuItem dependenciesNoneItem;
	private final JRadioButtonMenuItem dependenciesAllItem;

	/**
	 * Shows or hides the scroll pane's overview component; restore always turns it on.
	 */
	private final OverviewToggle overviewToggle;

	/**
	 * Page resources passed to the view; they use the session's language pack and, when the pack
	 * supports it, its customizer.
	 */
	private final LanguagePages languagePages;

	/////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	public DiagramViewerWindowlet(BrowserContext context, Element e) {

		super(context, e, true);

		// Registers for project events; only projectClosed and projectPerspectiveChanged do
		// anything with them.
		context.getProjectManager().addProjectListener(this);

		ClientLanguagePack pack = client.getSession().getLanguagePack();
		languagePages = new LanguagePages(pack, client.getUi().getResources(), true);
		// The customizer is set only when the language pack also implements PageCustomizer.
		if (pack instanceof PageCustomizer)
			languagePages.setCustomizer((PageCustomizer) pack);

		// Field initializers such as doubleClickHandler run after super() and before this body, so
		// the handler passed here already exists; this windowlet is also passed in, and it is
		// added as model listener on the next line.
		diagram = new DiagramView(null, doubleClickHandler, popupSupport, languagePages, true, this);
		diagram.addModelListener(this);
		diagram.initialize();
		// The shared ToolTipManager only shows tooltips for components registered with it.
		ToolTipManager.sharedInstance().registerComponent(diagram);

		diagramPane = new DiagramScrollPane(diagram, null, null);

		emptyLabel = new EmptyDiagramLabel();

		contentPanel = new SwitchPanel();
		diagramPane.setBorder(BorderFactory.createEmptyBorder());
		// The diagram pane is the first content; showDiagram later switches to the empty label
		// when asked to show a diagram that does not exist.
		contentPanel.setContent(diagramPane);

		// Built after the view and pane because its actions work on both.
		actions = new DiagramActions(diagram, diagramPane, client.getUi().getActionFactory());

		// toolbar buttons, each with a small empty border
		toolBar.add(actions.firstToolBarAction.getAction()).setBorder(new EmptyBorder(3, 3, 3, 3));
		toolBar.add(actions.secondToolBarAction.getAction()).setBorder(new EmptyBorder(3, 3, 3, 3));
		toolBar.add(actions.thirdToolBarAction.getAction()).setBorder(new EmptyBorder(3, 3, 3, 3));
		toolBar.addSeparator();
		toolBar.add(actions.fourthToolBarAction.getAction()).setBorder(new EmptyBorder(3, 3, 3, 3));
		toolBar.add(actions.fifthToolBarAction.getAction()).setBorder(new EmptyBorder(3, 3, 3, 3));

		toolBar.addSeparator();
		copyToClipboardAction = new CopyToClipboardAction();
		// The copy action is created before the export action, but it calls into exportAction only
		// when performed, and by then the export action exists.
		toolBar.add(client.getUi().getComponentFactory().createToolBarButton(copyToClipboardAction.getAction()));

		toolBar.addSeparator();
		exportAction = new ExportAction(client);
		toolBar.add(client.getUi().getComponentFactory().createToolBarButton(exportAction.getAction()));

		toolBar.addSeparator();
		mapToComponentsAction = new MapToComponentsAction();
		// only shown for one vendor brand
		if (Branding.getBrand().getVendor() == "coverity") {
			toolBar.add(client.getUi().getComponentFactory().createToolBarButton(mapToComponentsAction.getAction()));
			toolBar.addSeparator();
		}

		// view menu
		viewMenu = createMenu("Viewing options");

		// The placeholder label is replaced on the next line by the pane's overview component, so
		// toggling works on the real overview.
		overviewToggle = new OverviewToggle(new JLabel("Birds Eye View goes here"), "Show overview for large diagrams");
		overviewToggle.component = diagramPane.getOverviewComponent();
		viewMenu.add(overviewToggle.menuItem);

		// tick items
		viewMenu.add(showIconOnCellItem = new JCheckBoxMenuItem(actions.showIconOnCell.getAction()));
		viewMenu.add(compressHorizontalItem = new JCheckBoxMenuItem(actions.compressHorizontal.getAction()));
		viewMenu.add(compressVerticalItem = new JCheckBoxMenuItem(actions.compressVertical.getAction()));

		viewMenu.addSeparator();
		// Passing this as the group listener makes the name and details items mutually exclusive
		// and reports which one was chosen.
		ActionGroup nameGroup = new ActionGroup(this);
		viewMenu.add(showNameOnCellItem = new JRadioButtonMenuItem(actions.showNameOnCell.getAction()));
		nameGroup.add(showNameOnCellItem, actions.showNameOnCell);
		viewMenu.add(showDetailsOnCellItem = new JRadioButtonMenuItem(actions.showDetailsOnCell.getAction()));
		nameGroup.add(showDetailsOnCellItem, actions.showDetailsOnCell);

		viewMenu.addSeparator();
		viewMenu.add(showOverridesItem = new JCheckBoxMenuItem(actions.showOverrides.getAction()));
		viewMenu.add(showViolationsItem = new JCheckBoxMenuItem(actions.showViolations.getAction()));
		viewMenu.add(disableUnassocCellsItem = new JCheckBoxMenuItem(actions.disableUnassocCells.getAction()));
		viewMenu.addSeparator();
		// Three exclusive dependency modes; save and restore store them as the numbers 0 (none), 1
		// (selected) and 2 (all).
		ActionGroup dependenciesGroup = new ActionGroup(this);
		viewMenu.add(dependenciesNoneItem = new JRadioButtonMenuItem(actions.showDependenciesNone.getAction()));
		dependenciesGroup.add(dependenciesNoneItem, actions.showDependenciesNone);
		viewMenu.add(dependenciesSelectedItem = new JRadioButtonMenuItem(actions.showDependenciesSelected.getAction()));
		dependenciesGroup.add(dependenciesSelectedItem, actions.showDependenciesSelected);
		viewMenu.add(dependenciesAllItem = new JRadioButtonMenuItem(actions.showDependenciesAll.getAction()));
		dependenciesGroup.add(dependenciesAllItem, actions.showDependenciesAll);

		viewMenu.addSeparator();
		viewMenu.add(showDependenciesOnMouseOverItem = new JCheckBoxMenuItem(actions.showDependenciesOnMouseOver.getAction()));
		showAllDependenciesItem = new JCheckBoxMenuItem(actions.showAllDependencies.getAction());

		// add popup menu builders to the diagram
		popupSupport.clearBuilders();
		// clearBuilders removes any builders registered earlier, so only these three add entries
		// to the diagram's popup.
		popupSupport.addBuilder(new ContextMenuBuilder(client));
		popupSupport.addBuilder(new SelectionPopupBuilder(client, this));
		popupSupport.addBuilder(new NavigationPopupBuilder(context, this));

		// Starts deactivated: no hierarchy and a disabled menu. showDiagram(null, false) keeps the
		// diagram pane as content with no diagram bound, and refreshSelection(null) then disables
		// the actions that depend on the selection.
		deactivated(null);
		refreshSelection((LayeringElement[]) null);

	}

	/////////////////////////////////////////////////////////////////////////
	// INHERITED HEADWINDOW METHODS

	public String getDefaultTitle() {
		// Caption prefix; refreshCaption adds the bound diagram's name after it.
		return "Diagram: ";
	}

	public Component getContent() {
		contentPanel.setBorder(BorderFactory.createEmptyBorder());
		return contentPanel;
	}

	@Override
	public String getStatusText() {
		// Null when nothing is highlighted, so no status text is shown.
		if (highlightedItem != null) {
			return highlightedItem.toString();
		} else {
			return null;
		}
	}

	public void itemSelected(Object item) {
		// not used
	}

	////////////////////////////////////////////////////////////////////////////
	// WINDOWLET LIFECYCLE

	@Override
	protected void activated(Hierarchy from) {

		// The menu is enabled first, so it stays enabled even if the body below throws.
		viewMenu.setEnabled(true);

		try {
			// Any exception from this block is swallowed, and the view is left as it was.
			diagram.setPreferences(client.getUi().getDiagramPreferences());

			diagram.hierarchy = from;
			// Passes the pattern provider's separator to the diagram collection before the diagram
			// count is read.
			client.getArchitecture().getDiagrams().setSeparator(client.getSession().getLanguagePack().getPatternProvider().getHStringSeparator());

			// With no diagrams, a navigation item with a fresh source and a null diagram is shown
			// with run set, so the empty label appears. The view is unbound only if a diagram was
			// bound before, because null != null is false.
			if (client.getArchitecture().getDiagrams().getCount() == 0) {
				showDiagram(new DiagramNavigationItem(new Object(), null), true);
			} else {
				diagramPane.refresh();
			}

		} catch (Exception e) {
			// ignored
		}

	}

	@Override
	protected void reset(Hierarchy current) {
		// A reset is handled exactly like a deactivation.
		deactivated(current);
	}

	@Override
	protected void deactivated(Hierarchy to) {
		// The view drops its hierarchy so nothing refers to the tree being left.
		diagram.hierarchy = null;
		highlightedItem = null;

		viewMenu.setEnabled(false);

		// With a null task and run false, showDiagram unbinds the current diagram and detaches the
		// listener, but it keeps the pane visible rather than the empty label.
		showDiagram(null, false);
	}

	@Override
	protected void modelUpdated(Hierarchy tree, ModelChange v) {

		// Reload must come before relayout so the layout works on fresh items; the pane refresh
		// then repaints the result.
		diagram.reload(true);
		diagram.relayout(true, true);

		diagramPane.refresh();
	}

	/////////////////////////////////////////////////////////////////////////
	// NAVIGATIVE LISTENER METHODS

	public void navigated(Navigable item) {
		// Other kinds of navigable are ignored.
		if (item instanceof DiagramNavigationItem)
			showDiagram((DiagramNavigationItem) item, true);
	}

	/////////////////////////////////////////////////////////////////////////
	// LAYERING MODEL LISTENER METHODS

	public void editPerformed(LayeringEdit e) {
		// ViewEdit and DisplayEdit are skipped here. Every other edit is applied to the view, the
		// caption is refreshed because the name may have changed, the selection is read again from
		// the view, and the pane is repainted.
		if (!(e instanceof ViewEdit) &&
		    !(e instanceof DisplayEdit)) {
			diagram.applyEdit(e);
			refreshCaption();
			setSelection(diagram.getSelectedItems());
			diagramPane.refresh();
		}

	}

	/**
	 * Without a bound diagram the caption is the bare prefix.
	 */
	public void refreshCaption() {
		if (diagram.getDiagram() != null) {
			setCaption(getDefaultTitle() + diagram.getDiagram().getName());
		} else {
			setCaption(getDefaultTitle());
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// SELECTION ACCESS

	@Override
	public HiSelection getHiSelection() {

		// Returns null rather than an empty selection when the view has no selection list.
		ListHiSelection hi = null;
		List selected = diagram.getSelectedItems();
		if (selected != null) {
			hi = new ListHiSelection(selected);
		}
		return hi;

	}

	/////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS

	private void showDiagram(DiagramNavigationItem task, boolean run) {

		// verify to see if we have an empty diagram to work with

		if (run && (task == null || task.getDiagram() == null)) {
			// With run set, a missing task or a task without a diagram shows the empty label.
			// Otherwise, including the deactivation call with run false, the diagram pane is
			// shown.
			contentPanel.setContent(emptyLabel);
		} else {
			contentPanel.setContent(diagramPane);
		}

		// show diagram

		if (task != null) {
			// The view is rebound only when the item came from another source and names a
			// different diagram. Navigation that this view started, or that names the diagram
			// already shown, only refreshes the caption and repaints.
			if (task.getSource() != diagram && task.getDiagram() != diagram.getDiagram()) {
				diagramPane.clearView();
				// The listener moves to the new diagram so that editPerformed only hears edits to
				// the diagram on screen.
				if (diagram.getDiagram() != null)
					diagram.getDiagram().getEditManager().removeListener(this);
				if (task.getDiagram() != null)
					task.getDiagram().getEditManager().addListener(this);
				diagram.setDiagram(task.getDiagram(), false);
				// Selection-dependent actions are reset to the path carried by the navigation
				// item.
				refreshSelection(task.getPath());
			}
		} else {
			diagramPane.clearView();
			if (diagram.getDiagram() != null)
				diagram.getDiagram().getEditManager().removeListener(this);
			diagram.setDiagram(null, false);
			// The cast picks the array overload, because the call would be ambiguous with an
			// untyped null.
			refreshSelection((LayeringElement[]) null);
		}

		// Runs on every path, so the caption also follows a rename when nothing was rebound.
		refreshCaption();
		diagramPane.refresh();
	}

	private LayeringElement[] setSelection(List items) {

		LayeringElement[] selection = null;

		// The returned array is never null; an empty or null list gives a zero-length array.
		if (items != null && !items.isEmpty()) {

			selection = new LayeringElement[items.size()];
			// Each element must be a LayeringElement, or toArray throws ArrayStoreException.
			items.toArray(selection);

		} else {
			selection = new LayeringElement[0];
		}

		refreshSelection(selection);
		return selection;

	}

	private void refreshSelection(LayeringElement[] items) {
		// Selection-dependent actions are updated before the actions that ignore the selection.
		actions.updateSelection(items);
		physicallyExpandAction.updateExpandState(items);
		levelizeAction.updateLevelize(items);
		deepLevelizeAction.updateLevelize(items);
		// export actions do not depend on the selection
		exportAction.setActionEnabled(navigation.getCurrentModel() != null);
		copyToClipboardAction.setActionEnabled(navigation.getCurrentModel() != null);
		mapToComponentsAction.setActionEnabled(navigation.getCurrentModel() != null);
	}

	public void diagramItemHighlighted(Object item) {
		// Compares by identity, so moving the mouse within the same item does not refresh the
		// status again.
		boolean show = highlightedItem != item;
		if (show) {
			highlightedItem = item;
			refreshStatus();
		}
	}

	/**
	 * Handles selection events on the diagram
	 */
	public void diagramItemSelected(JComponent src, List selectedItems) {
		// The selection is first applied to the actions and then sent through navigation with the
		// current diagram, so showDiagram does not rebind the view.
		LayeringElement[] path = setSelection(selectedItems);
		navigation.navigateTo(new DiagramNavigationItem(src, diagram.getDiagram(), path));
		super.showSelection();
	}

	/**
	 * Handles double click events on cells in the diagram.
	 */
	public void diagramItemDoubleClicked(JComponent src, List selectedItems, Object hiElement, boolean isCtrl) {

		// Actions follow the new selection before the double-click is handled.
		setSelection(selectedItems);

		if (hiElement instanceof DiagramCell) {
			DiagramCell element = (DiagramCell) hiElement;

			if (element != null) {
				// The handler may run an expand edit, so the view reloads afterwards to show the
				// new cells.
				doubleClickHandler.cellDoubleClicked(element, isCtrl);
				diagram.reload(true);
			}
		}

	}

	/////////////////////////////////////////////////////////////////////////
	// PROPERTIES SAVE/RESTORE

	/**
	 * Saves the viewing options.
	 */
	public void save(PropertyNode data) {

		// Options are written under this windowlet's own key, which keeps them apart from other
		// windowlets.
		PropertyNode dsData = data.getChild(getPropertyKey());

		DiagramOptions options = diagram.getOptions();

		dsData.setBoolean("showOverrides", options.isShowOverrides());
		dsData.setBoolean("showViolations", options.isShowViolations());
		dsData.setBoolean("disableUnassocCells", options.isDisableUnassocCells());
		dsData.setBoolean("showNameOnCell", options.isShowNameOnCell());
		dsData.setBoolean("showIconOnCell", options.isShowIconOnCell());
		// Stored as an int that matches the radio numbering used in restore.
		dsData.setInt("showDependencies", options.getShowDependencies());
		dsData.setBoolean("showDependenciesOnMouseOver", options.isShowDependenciesOnMouseOver());
		dsData.setBoolean("showExpandCollapseButtons", options.isShowExpandCollapseButtons());
		dsData.setBoolean("compressHorizontal", options.isCompressHorizontal());
		dsData.setBoolean("compressVertical", options.isCompressVertical());

		// Animation durations are static on DiagramView, so they are shared by every view and not
		// just this one.
		dsData.setInt("durationToPanToItemOffScreen", DiagramView.durationToPanToItemOffScreen);
		dsData.setInt("durationToAnimateNodeBounds", DiagramView.durationToAnimateNodeBounds);

	}

	/**
	 * Restores the viewing options.
	 */
	public void restore(PropertyNode data) {

		PropertyNode dsData = data.getChild(getPropertyKey());

		DiagramOptions options = diagram.getOptions();

		// Each option is set from its stored value or the default, and its menu item is then
		// synced to match.
		options.setCompressHorizontal(dsData.getBoolean("compressHorizontal", false));
		compressHorizontalItem.setSelected(options.isCompressHorizontal());

		options.setCompressVertical(dsData.getBoolean("compressVertical", false));
		compressVerticalItem.setSelected(options.isCompressVertical());

		options.setShowOverrides(dsData.getBoolean("showOverrides", true));
		showOverridesItem.setSelected(options.isShowOverrides());

		options.setShowViolations(dsData.getBoolean("showViolations", true));
		showViolationsItem.setSelected(options.isShowViolations());

		// Ticked on every restore; no stored value is read for it.
		showAllDependenciesItem.setSelected(true);

		options.setShowDependenciesOnMouseOver(dsData.getBoolean("showDependenciesOnMouseOver", false));
		showDependenciesOnMouseOverItem.setSelected(options.isShowDependenciesOnMouseOver());

		options.setShowDependencies(dsData.getInt("showDependencies", 0));
		// Exactly one radio item is ticked. For example, a stored 1 ticks only the "selected"
		// item, while an unexpected value such as 3 ticks none.
		dependenciesNoneItem.setSelected(options.getShowDependencies() == 0);
		dependenciesSelectedItem.setSelected(options.getShowDependencies() == 1);
		dependenciesAllItem.setSelected(options.getShowDependencies() == 2);

		options.setDisableUnassocCells(dsData.getBoolean("disableUnassocCells", true));
		disableUnassocCellsItem.setSelected(options.isDisableUnassocCells());

		options.setShowNameOnCell(dsData.getBoolean("showNameOnCell", true));
		showNameOnCellItem.setSelected(options.isShowNameOnCell());
		// The details item is read back from the options, not from a stored key.
		showDetailsOnCellItem.setSelected(options.isShowDetailsOnCell());

		options.setShowIconOnCell(dsData.getBoolean("showIconOnCell", false));
		showIconOnCellItem.setSelected(options.isShowIconOnCell());

		// at this point, preferences for all portions of the options have been set

		DiagramView.durationToPanToItemOffScreen = dsData.getInt("durationToPanToItemOffScreen", DiagramView.durationToPanToItemOffScreen);
		DiagramView.durationToAnimateNodeBounds = dsData.getInt("durationToAnimateNodeBounds", DiagramView.durationToAnimateNodeBounds);

		// The overview is switched on after every restore, whatever state it had before.
		overviewToggle.setSelected(true);
	}
	/////////////////////////////////////////////////////////////////////////
	// PHYSICALLY EXPAND

	private PhysicalExpandEdit physicallyExpand(LayerItem item) {
		// Builds the collaboration-sliced graph of the current model with the flag set to true,
		// which differs from the levelize path.
		SlicedGraph slicer = navigation.getCurrentModel().getGraph(client.getSession().getLanguagePack().getCollaborationSlicer(), true);
		// This local variable hides the field; it holds the bound RuntimeDiagram.
		RuntimeDiagram diagram = this.diagram.getDiagram();
		return new PhysicalExpandEdit(diagram, item, slicer, client.getSession().getLanguagePack());
	}

	/**
	 * Initialized before the constructor body, because the constructor's refreshSelection call
	 * uses it.
	 */
	private PhysicallyExpandAction physicallyExpandAction = new PhysicallyExpandAction();

	class PhysicallyExpandAction extends ActionHandler {
		PhysicallyExpandAction() {
			super(client.getUi().getActionFactory().createModel("Physically expand"));
		}

		public void updateExpandState(LayeringElement[] path) {
			boolean enable = false;
			// Enabled only for exactly one selected LayerItem whose expansion kind equals
			// PHYSICAL_EXPANSION, and only while a diagram is bound.
			if (path != null && path.length == 1) {
				if (path[0] instanceof LayerItem) {
					LayerItem item = (LayerItem) path[0];
					enable = ExpandEdit.getExpansion(item,
							navigation.getClient().getSession().getLanguagePack().getPatternProvider())
							.equals(ExpandEdit.PHYSICAL_EXPANSION);
				}
			}
			setActionEnabled(diagram.getDiagram() != null && enable);
		}

		@Override
		public void perform(Action action) {
			PhysicalExpandEdit edit = null;
			try {
				// An empty selection, a selected item that is not a LayerItem, or no model all end
				// up in the catch; the edit stays null and nothing runs.
				edit = physicallyExpand((LayerItem) diagram.getSelectedItems().get(0));

			} catch (Exception e) {
				HeadwayLogger.info("Non-critical error around PhysicallyExpandMenuHandler in DiagramViewer. Ignoring");
			}

			// Runs through the diagram's edit manager, where showDiagram registered this windowlet
			// as listener.
			if (edit != null)
				edit.getDiagram().getEditManager().execute(edit);
		}
	}

	/**
	 * Must exist before the constructor body runs, because the DiagramView is built with it.
	 */
	private DoubleClickHandler doubleClickHandler = new DoubleClickHandler();

	class DoubleClickHandler extends CellDoubleClickHandler {
		public DoubleClickHandler() {
			// Handler built from the session's pattern provider.
			super(client.getSession().getLanguagePack().getPatternProvider(), true);
		}

		@Override
		protected void handleExpand(DiagramCell item, boolean ctrl_down) {
			// The double-click path does not catch failures, unlike the menu action.
			ExpandEdit edit = physicallyExpand(item.getItem());
			edit.getDiagram().getEditManager().execute(edit);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// LEVELIZE ACTIONS

	private LevelizeAction levelizeAction = new LevelizeAction();
	/**
	 * Deep variant, initialized before the constructor like the plain one.
	 */
	private DeepLevelizeAction deepLevelizeAction = new DeepLevelizeAction();

	class LevelizeAction extends ActionHandler {
		LevelizeAction() {
			this(client.getUi().getActionFactory().createModel("Levelize", null));
		}

		LevelizeAction(ActionModel model) {
			super(model);
		}

		public void updateLevelize(LayeringElement[] path) {
			// Ignores the path and is enabled whenever the bound diagram has at least one cell.
			setActionEnabled(diagram.getDiagram() != null && diagram.getDiagram().getCellCount() > 0);
		}

		/**
		 * Override to request deep levelization.
		 */
		protected boolean isDeep() {
			return false;
		}

		protected LevelizeEdit buildLevelizeAction(List selection) {
			// Graph fetched with the flag set to false, unlike physicallyExpand.
			SlicedGraph slicer = navigation.getCurrentModel().getGraph(client.getSession().getLanguagePack().getCollaborationSlicer(), false);
			RuntimeDiagram diagram = DiagramViewerWindowlet.this.diagram.getDiagram();
			// Only the deep flag tells the plain and the deep edit apart.
			return new LevelizeEdit(diagram, selection, slicer, isDeep());
		}

		@Override
		public void perform(Action action) {
			LevelizeEdit edit = null;
			try {
				edit = buildLevelizeAction(diagram.getSelectedItems());

			} catch (Exception e) {
				// Any failure leaves the edit null, so nothing runs.
				HeadwayLogger.info("Non-critical error around LevelizeCellsMenuHandler in DiagramViewer. Ignoring");
			}

			if (edit != null)
				edit.getDiagram().getEditManager().execute(edit);
		}
	}

	class DeepLevelizeAction extends LevelizeAction {
		DeepLevelizeAction() {
			super(client.getUi().getActionFactory().createModel("Deep levelize", null));
		}

		@Override
		protected boolean isDeep() {
			return true;
		}
	}

	class ContextMenuBuilder implements PopupBuilder {
		/**
		 * Client used to list the architecture's diagrams when building the copy submenu.
		 */
		private final BrowserClient ds;

		public ContextMenuBuilder(BrowserClient ds) {
			this.ds = ds;
		}

		public void buildPopup(JPopupMenu menu, PopupContext context) {

			// The fixed entries are added on every popup; their enabled states come from the
			// selection updates.
			menu.add(physicallyExpandAction.getAction());
			menu.add(actions.physicallyCollapse.getAction());
			menu.add(actions.physicallyCollapseAllButSelected.getAction());

			menu.addSeparator();
			menu.add(levelizeAction.getAction());
			menu.add(deepLevelizeAction.getAction());

			menu.addSeparator();
			menu.add(actions.thirdGroupFirstAction.getAction());
			menu.add(actions.secondToolBarAction.getAction());
			menu.add(actions.thirdGroupThirdAction.getAction());
			menu.add(actions.thirdGroupFourthAction.getAction());

			menu.addSeparator();
			menu.add(actions.fourthGroupFirstAction.getAction());
			menu.add(actions.fourthGroupSecondAction.getAction());

			menu.addSeparator();
			menu.add(actions.fifthGroupFirstAction.getAction());
			menu.add(actions.fifthGroupSecondAction.getAction());
			menu.add(actions.firstToolBarAction.getAction());

			menu.addSeparator();
			menu.add(actions.sixthGroupFirstAction.getAction());
			menu.add(actions.sixthGroupSecondAction.getAction());

			menu.addSeparator();
			menu.add(actions.seventhGroupAction.getAction());

			menu.addSeparator();
			menu.add(actions.lastGroupAction.getAction());

			List list = diagram.getSelectedItems();
			// The copy submenu is offered only when exactly one item is selected.
			if (list != null && list.size() == 1) {

				// the single selected item
				Object o = list.get(0);

				// ensure it is the correct type
				if (o instanceof LayerItem) {

					// track if we actually add at least one submenu item
					boolean someFound = false;

					// create copy to menu
					JMenu copyToMenu = new JMenu("Copy to ...");

					// for each diagram except the current
					// one, add a context menu item
					for (int i = 0; i < ds.getArchitecture().getDiagrams().getCount(); i++) {
						RuntimeDiagram target = (RuntimeDiagram) ds.getArchitecture().getDiagrams().get(i);
						// The current diagram is skipped by identity. If it is the only diagram,
						// someFound stays false and no submenu or separator is added.
						if (target != diagram.getDiagram()) {
							copyToMenu.add(
									new CopyToMenuItemAction((LayerItem) o, target).getAction());
							someFound = true;
						}
					}

					if (someFound) {
						menu.addSeparator();
						menu.add(copyToMenu);
					}

				}
			}

		}
	}

	class CopyToMenuItemAction extends ActionHandler {

		private final LayerItem layerItem;
		private final RuntimeDiagram targetDiagram;

		CopyToMenuItemAction(LayerItem layerItem, RuntimeDiagram targetDiagram) {
			// A locked target gets a "(locked)" label and its action is disabled, so it is listed
			// but cannot be used.
			super(client.getUi().getActionFactory().createModel(
					targetDiagram.isLocked()
					? targetDiagram.getName() + " (locked)"
					: targetDiagram.getName(), null));
			this.layerItem = layerItem;
			this.targetDiagram = targetDiagram;
			if (targetDiagram.isLocked())
				setActionEnabled(false);
		}

		@Override
		public final void perform(Action action) {
			// The item set holds just this item; the item's layer is passed when it has one, and
			// null otherwise.
			ItemSet items = new ItemSet(client.getArchitecture().getDiagrams(), null);
			items.add(layerItem);

			Layer layer = null;
			if (layerItem.hasLayer())
				layer = layerItem.getLayer();

			CopyToDiagramEdit ce = new CopyToDiagramEdit(items, targetDiagram, layer);

			if (ce != null) {
				// Runs only when the edit reports it applies, and on the target diagram's edit
				// manager rather than the current one.
				if (ce.isApplicable())
					targetDiagram.getEditManager().execute(ce);
			}
		}
	}

	private class OverviewToggle extends ToggleHandler {
		/**
		 * Not final, because the constructor replaces the placeholder label with the real overview
		 * component.
		 */
		Component component;
		final ActionModel toggleModel;
		final JCheckBoxMenuItem menuItem;

		OverviewToggle(Component component, String label) {
			this.component = component;
			toggleModel = new ActionModel(label);
			toggleModel.addToggleHandler(this);
			// The menu item is tied to toggleModel, so ticking it calls toggled below.
			menuItem = client.getUi().getComponentFactory().createCheckBoxMenuItem(null, toggleModel);
		}

		@Override
		public void toggled(Action source, boolean selected) {
			// An OverviewPanel is collapsed or expanded, while any other component is only shown
			// or hidden.
			if (component instanceof OverviewPanel)
				((OverviewPanel) component).setCollapsed(!selected);
			else
				component.setVisible(selected);
		}
	}

	/////////////////////////////////////////////////////////////////////
	// MISC

	public void renameCell(EditableCell cell) {
		// not implemented
	}

	public void projectOpened(Project sd) {
		// not implemented
	}

	public void projectLoaded(Project sd) {
		// not implemented
	}

	public void projectCompared(Project sd, Snapshot snapshot) {
		// not implemented
	}

	public void projectDecorated(Project sd) {
		// not implemented
	}

	public void projectUnloaded(Project sd) {
		// not implemented
	}

	public void projectUpdated(Project sd) {
		// not implemented
	}

	public void projectClosed(Project sd) {
		// Empties the view when the project closes; the bound diagram and listeners are left to
		// showDiagram.
		diagram.clear();
	}

	public void projectPerspectiveChanged(Perspective perspective) {

		// Actions are re-synced to the current selection before the reload.
		setSelection(diagram.getSelectedItems());

		// reload the diagram
		try {
			if (diagram != null) {
				// A failed reload is logged, and the windowlet keeps the state it had.
				diagram.reload(true);
			}
		} catch (Exception e) {
			HeadwayLogger.info("Diagram reload unsuccessful.");
		}

	}

	////////////////////////////////////////////////////////////////////////////
	// EMPTY DIAGRAM VIEW

	/**
	 * The label shown in place of the diagram when no diagram is selected.
	 */
	private class EmptyDiagramLabel extends JLabel {

		/**
		 * Placeholders {0} to {3} are filled by MessageFormat with image tags. The arguments go in
		 * unchanged, so their single quotes survive, but a single quote in this template would be
		 * read as MessageFormat quoting.
		 */
		static final String NO_DIAGRAMS_HTML = "<html><p>No diagrams are selected<br><br>" +
		                                       "Select a diagram in the Architecture diagrams list, top left window.<br><br>" +
		                                       "If you have not created or loaded any architecture diagrams yet, the list will be empty.<br><br>" +
		                                       "To create new architecture diagrams click the <b><i>create diagram</i></b> ({0}) command in this ({1}), the composition ({2}) or the slice ({3}) perspective.<br><br>" +
		                                       "For more information on this perspective, see the <b><i>Perspectives/Architecture perspective</i></b> section in the help.</p>";

		/**
		 * Constructor.
		 */
		EmptyDiagramLabel() {

			// set up html label
			// do not change missing icon name: the image should exist below.
			String missingIconName = "missing.gif";
			String missingIconURL = this.getClass().getResource("/images/" + missingIconName).toString();
			// For a URL ending in /images/missing.gif, removing the 11-character name leaves the
			// URL ending in /images/, and the other icons are resolved from there.
			String missingIconDirectory = missingIconURL.substring(0, missingIconURL.length() - missingIconName.length());
			this.setVerticalAlignment(JLabel.TOP);
			this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			this.setText(MessageFormat.format(NO_DIAGRAMS_HTML,
			                                  new Object[]{
			                                    imageTag(missingIconDirectory, "diagram-new.gif"),
			                                    imageTag(missingIconDirectory, "architecture.gif"),
			                                    imageTag(missingIconDirectory, "structure.gif"),
			                                    imageTag(missingIconDirectory, "slice.gif")}));

		}

		/**
		 * Returns an html tag for the given image.
		 *
		 * @param directory the URL of the directory containing
		 *                  image
		 * @param imageName the name of the image
		 */
		private String imageTag(String directory, String imageName) {
			// Every icon is shown at 16 by 16 pixels.
			return "<img src='" + directory + imageName + "' width=16 height=16>";
		}

	}

	private JEditorPane createHtmlPane(String html, String contentType) {
		// creates a read-only html pane
		JEditorPane area = new JEditorPane();
		// The content type is set before the text, so the text is parsed as HTML.
		area.setEditable(false);
		area.setContentType(contentType);
		area.setText(html);

		// Set the caret to the HOME, so that the top of the message is
		// visible, and there is nothing selected.
		area.moveCaretPosition(0);
		area.select(0, 0);


		return area;
	}

	////////////////////////////////////////////////////////////////////////////
	// ACTIONS

	private class MapToComponentsAction extends ActionHandler {
		MapToComponentsAction() {
			// The action model takes the label and the icon name.
			super(client.getUi().getActionFactory().createModel("Map to Components...", "component.gif"));
		}

		@Override
		public void perform(Action action) {

			// Runs only when a bound diagram has a name.
			if (diagram != null && diagram.getDiagram() != null && diagram.getDiagram().getName() != null) {
				JEditorPane area = createHtmlPane(" ", "text/html");
				// A new JDialog's content-pane colour is used so the pane matches dialog
				// backgrounds.
				area.setBackground(new JDialog().getContentPane().getBackground());
				area.setPreferredSize(new Dimension(600, 400));

				JScrollPane scollPane = new JScrollPane(area);
				scollPane.setPreferredSize(new Dimension(600, 400));
				scollPane.setBorder(null);

				// The dialog gets the scroll pane and the bound diagram.
				MapToComponentsDialog dlg = new MapToComponentsDialog(client, scollPane, diagram.getDiagram());

				dlg.setVisible(true);
				if (dlg.accepted) {
				}
			}
		}
	}

	private class ExportAction extends ExportActionBase {

		ExportAction(BrowserClient m) {
			super(m);

			// add diagram exporters
			exportManager.addExporter(new DiagramExporter(diagram));
		}

		@Override
		public void perform(Action a) {

			if (diagram != null && diagram.getDiagram() != null) {

				// the scope is the diagram name

				String scope = diagram.getDiagram().getName();
				// When the name is null the manager keeps the scope it had before.
				if (scope != null) {
					exportManager.setScope(scope);
				}

				// The base export runs only while a diagram is bound.
				super.perform(a);
			}
		}

	}

	private class CopyToClipboardAction extends ActionHandler {
		CopyToClipboardAction() {
			super(client.getUi().getActionFactory().createModel("Copy to clipboard", "copy.gif"));
		}

		/**
		 * Delegates to the export action, which holds the DiagramExporter built over this view.
		 */
		@Override
		public void perform(Action a) {
			((ExportActionBase) exportAction).copyToClipboard();
		}
	}

	public void renameCell(Object cell) {
		// Any argument that is not an EditableCell throws ClassCastException before the typed
		// overload is reached.
		renameCell((EditableCell) cell);
	}
}
