/*
 * Shows a levelized structure map as a diagram inside a browser windowlet and keeps it in step
 * with browser navigation, model-session changes and project events. The constructor builds the
 * diagram widget, the LayeringController view that wraps it, two action sets, popup menu builders
 * and the options toolbar binder. Browser events arrive through a_ and updateUI2, which either
 * build a new map from the navigated item or hand operation objects (ItemOp, NodeOp, CollapseOp,
 * ShowChildrenOp, RestructureOp) to the model session. Layering changes come back through
 * onChange, which redraws, refreshes action states and the title, and re-broadcasts the selection
 * to the browser model. Most UI work must run on the event dispatch thread, and save/restore keep
 * toolbar and display options under one options key.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.brands.Branding;
import com.miretra.foundation.graph.Impl;
import com.miretra.foundation.graph.ModelKind;
import com.miretra.foundation.graph.ModelNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.refs.HiViewRef;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringOps;
import com.miretra.foundation.layering.ops.ExpandCollapseOp;
import com.miretra.foundation.layering.ops.RevealItemOp;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeGraph;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.levelizing.HierarchyBuilder;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.levelizing.LevelizedStructureMap.GeneratedMapNode;
import com.miretra.foundation.levelizing.undo.ClusterOp;
import com.miretra.foundation.levelizing.undo.CollapseOp;
import com.miretra.foundation.layering.ops.ExpandOp;
import com.miretra.foundation.levelizing.undo.ItemOp;
import com.miretra.foundation.levelizing.undo.NodeOp;
import com.miretra.foundation.levelizing.undo.RestructureOp;
import com.miretra.foundation.levelizing.undo.SelectionOp;
import com.miretra.foundation.levelizing.undo.ShowChildrenOp;
import com.miretra.foundation.restructuring.model.Restructuring;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Comparison;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.GoToMenuBuilder;
import com.miretra.seaview.browser.common.MeaningSwitchListener;
import com.miretra.seaview.browser.common.NoSelection;
import com.miretra.seaview.browser.common.PopupActions;
import com.miretra.seaview.browser.common.links.LinkTypeSwitchListener;
import com.miretra.seaview.browser.common.tagging.TagPopupMenuBuilder;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.codemap.actions.CodeMapActions;
import com.miretra.seaview.browser.windowlets.codemap.actions.CodeMapActions2;
import com.miretra.seaview.browser.windowlets.composition.GraphSource;
import com.miretra.seaview.browser.windowlets.composition.graphwindowlet.CompositionGraphWindowlet;
import com.miretra.seaview.browser.windowlets.composition.graphwindowlet.GraphSelectionEvent;
import com.miretra.seaview.pages.DisplayOptions;
import com.miretra.seaview.pages.DisplayOptionsSource;
import com.miretra.seaview.pages.Palette;
import com.miretra.seaview.selection.ItemSelection;
import com.miretra.seaview.selection.ListItemSelection;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistable;
import com.miretra.widgets.WidgetUtil;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.graph.GraphViewComponent;
import com.miretra.widgets.graph.actions.DiagramCenterAction;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.actions.DiagramResizeListener;
import com.miretra.widgets.layering.actions.LayeringActions;
import com.miretra.widgets.layering.actions.LayeringController;
import com.miretra.widgets.layering.actions.LayeringItem;
import com.miretra.widgets.layering.actions.LayeringMarker;
import com.miretra.widgets.layering.actions.LayeringNode;
import com.miretra.widgets.layering.actions.LayeringWidget;
import com.miretra.widgets.popup.PopupBuilder;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.toggle.ToggleActionBase;
import com.brivimex.api.session.ModelSession;

import edu.umd.cs.piccolo.util.PAffineTransform;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.jdom2.Element;

/**
 * A windowlet that shows the Levelized Structure Map using Piccolo graph
 * components.
 */
public class CodemapDiagramViewerWindowlet extends AbstractWindowlet
	implements LayeringListener, ModelListener, Persistable, ILWModelListener {

	/**
	 * Cleared to null in onHiViewRefreshed; no other code in this class assigns it.
	 */
	public Cell currentItem;

	/**
	 * Field initializers run after the super constructor, so browserController must already be set
	 * by AbstractWindowlet when this line runs.
	 */
	final Labeler layeringModel = browserController.b().b().x();

	/**
	 * Wraps the diagram; this view, not the diagram, is the component returned by z_, and its d
	 * overlay carries the flag that updateExclamation sets.
	 */
	protected final LayeringController diagramView;

	public final CodemapGraphWidget diagram;

	private final CodeMapActions2 diagramActions;

	private final CodeMapActions selectionActions;

	protected final PopupActions popupActions;

	/**
	 * Last object reported by diagramItemHighlighted, compared by identity; c() builds the tooltip
	 * text from it, and onHiViewRefreshed resets it.
	 */
	private Object highlightedItem = null;

	/**
	 * Both overlay toggles start disabled and are enabled by applyLayerSelection only when
	 * diagram.l is non-null.
	 */
	public final OverlayToggle overviewToggle;

	public final OverlayToggle exclamationToggle;

	/**
	 * Holds the option controls read throughout: k is persisted under the partitioner keys, l
	 * under the composition keys, m under the dependencies keys, and h under the slicer key.
	 */
	protected CodemapToolbarBinder optionsBar;

	private final DisplayOptions displayOptions;

	private final ClusterActions itemActions;

	private final GoToMenuBuilder contextActions;

	/**
	 * When true, applyRenamedNode returns without doing anything.
	 */
	private boolean suppressUpdates = false;

	public CodemapDiagramViewerWindowlet(RegionalController controller,
			Element e) {

		// Delegates with loadOnStart true, so the diagram is reset as soon as it is built.
		this(controller, e, true);
	}

	public CodemapDiagramViewerWindowlet(RegionalController controller,
			Element e, boolean loadOnStart) {
		super(controller, e, true);

		// Checked before any component is created, so a brand without this perspective fails
		// without leaving half-built widgets.
		if (!Branding.getBrand().isCodemapEnabled())
			throw new RuntimeException(
					"Levelized Structure Map perspective not enabled for this brand. Sorry!");

		controller.a().a(this);

		// Both of these helper windowlets are passed only to CodeMapActions, which builds
		// selection actions on top of them.
		DependencyGraphWindowlet dependencyGraph = new DependencyGraphWindowlet(
				controller, e);

		CodemapActionsWindowlet wl = new CodemapActionsWindowlet(controller, e);

		ClientLanguagePack lp = browserController.b().b();
		displayOptions = new DisplayOptions(lp, browserController.b().b().b(),
				true);

		// The language pack can also act as a source of display options; when it does, it is
		// attached to the new DisplayOptions.
		if (lp instanceof DisplayOptionsSource) {
			displayOptions.a(((DisplayOptionsSource) lp));
		}

		// Must come before the diagram is constructed, because the widget takes itemActions as a
		// constructor argument.
		this.itemActions = createItemActions();

		this.diagram = new CodemapGraphWidget(controller, null, itemActions,
				popupSupport, displayOptions, true, this, loadOnStart, getRestructuring(), getModelSession());

		diagram.a(this);

		// With loadOnStart false the widget keeps whatever state it was built with until a view is
		// opened.
		if (loadOnStart)
			diagram.reset();

		diagram.setBackground(Palette.c);

		// Registers the diagram with the shared Swing tooltip manager so tooltips are shown over
		// it.
		ToolTipManager.sharedInstance().registerComponent(diagram);

		this.diagramView = new LayeringController(diagram, browserController.b().b().b(),
				null);
		diagramView.setBorder(BorderFactory.createEmptyBorder());

		// Both action sets need the diagram and diagramView, so they are created only after those
		// two exist.
		this.diagramActions = new CodeMapActions2(controller, diagram,
				diagramView, this, browserController.a().getActionFactory(), isReadOnly(), getModelSession(), getRestructuring());

		this.selectionActions = new CodeMapActions(controller, diagram,
				diagramView, browserController.a().getActionFactory(), dependencyGraph, wl, isReadOnly());

		this.popupActions = new DiagramToolbarActions(browserController);

		// The placeholder label is replaced straight away by the controller's own overview
		// component, so the label itself is never displayed.
		this.overviewToggle = new OverlayToggle(new JLabel(
				"Birds Eye View goes here"), "Show overview for large maps");
		overviewToggle.component = diagramView.b();
		overviewToggle.action.setEnabled(false);

		this.exclamationToggle = new OverlayToggle(new JLabel(
				"Exclamation goes here"),
				"Show warning when LSM is filtered");

		// The exclamation toggle drives the same overlay object that updateExclamation sets a flag
		// on.
		exclamationToggle.component = diagramView.d;
		diagramView.addComponentListener(new DiagramResizeListener(diagram));

		exclamationToggle.action.setEnabled(false);

		// set up popups and listeners
		popupSupport.a();

		popupSupport.a(new SecondaryContextMenu());

		this.contextActions = new GoToMenuBuilder(browserController);
		contextActions.setEnabledMask(31);

		// Tag, link-type and meaning menus are added only in editable mode; isReadOnly is the
		// single switch for all of them.
		if (!isReadOnly())
			popupSupport.a(new TagPopupMenuBuilder(browserController, this));

		popupSupport.a(new MainContextMenu());

		if (!isReadOnly()) {
			popupSupport.a(new LinkTypeSwitchListener(
					controller, this));
			popupSupport.a(new MeaningSwitchListener(controller, this));
		}

		this.optionsBar = new CodemapToolbarBinder(this,
				b("Options"));

		// Hands the composition control to the widget, so both read the same selector.
		diagram.c = optionsBar.l;

		e((HiViewContext) null);
		// Sets initial action and toggle states with no selection, before any view has been
		// opened.
		applyLayerSelection(null);

		controller.a(new CodemapBrowserAdapter(browserController));
	}

	public CodeMapActions getSelectionActions() {

		return selectionActions;
	}

	@Override
	public String A_() {
		if (diagram.l != null && !diagram.l.isRestructurable())
			return "Levelized Structure Map (LSM)";

		return "Levelized Structure Map (LSM)";
	}

	@Override
	public Component z_() {

		return diagramView;
	}

	/**
	 * Tooltip text for the highlighted item.
	 */
	@Override
	public String c() {
		// Any exception is caught and turned into null, so a tooltip lookup never throws. A Cell
		// whose m() is a LayeringOps with a non-null e() shows e().c(true); any other Cell shows
		// its h(); any other object shows its toString().
		try {
			if (highlightedItem == null) {
				return null;
			} else if (highlightedItem instanceof Cell) {
				Cell s = (Cell) highlightedItem;

				if (s.m() instanceof LayeringOps
						&& s.m().e() != null) {
					return s.m().e().c(true);
				} else {
					return s.h();
				}
			} else {
				return highlightedItem.toString();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses forceGC true, so a successful ItemOp is submitted to the model session.
	 */
	public void applyComposition(HiViewRef dp) {

		applyItemSelection(dp, (RuntimeLayering) diagram.m(), true);
	}

	public void applyComposition(HiViewRef dp, boolean forceGC) {

		applyItemSelection(dp, (RuntimeLayering) diagram.m(), forceGC);
	}

	/**
	 * Builds an ItemOp on the map behind rg for the current diagram selection. Only when op.n()
	 * returns true is the exclamation overlay recomputed and, if forceGC, the op submitted.
	 * updateUI2 and the stored-level restore pass false, so the op is built but not submitted.
	 */
	private void applyItemSelection(HiViewRef dp, RuntimeLayering rg,
			boolean forceGC) {

		if (rg == null)
			return;

		ItemOp op = new ItemOp(getRestructuring(),
				(LevelizedStructureMap) rg.w(), false, diagram
						.q(), dp);
		if (op.n()) {
			
			updateExclamation();
			
			if (forceGC)
				getModelSession().a(op);
		}
	}

	private void updateExclamation() {

		// With no map there is nothing to report, so the overlay flag is switched off.
		if (diagram == null || diagram.m() == null) {
			diagramView.d.a = false;
			return;
		}
		
		LevelizedStructureMap lsm = (LevelizedStructureMap) diagram.m().w();
		// The flag is set when either the map's own e().c field or the browser model's e().c() is
		// true.
		diagramView.d.a = lsm.e().c
				|| browserModel.e().c();
	}

	public void applyPartitioner(ModelNode dp) {

		applyNodeOperation(dp, (RuntimeLayering) diagram.m(), true);
	}

	/**
	 * Same pattern as applyItemSelection, without the overlay update: a NodeOp is submitted only
	 * when n() succeeds and forceGC is true.
	 */
	private void applyNodeOperation(ModelNode dp, RuntimeLayering rg,
			boolean forceGC) {

		if (rg == null)
			return;

		NodeOp op = new NodeOp(getRestructuring(), (LevelizedStructureMap) rg
				.w(), false, diagram.q(), dp);
		if (op.n()) {
			if (forceGC)
				getModelSession().a(op);
		}
	}

	public void applySlicer(boolean exp) {

		runCollapseState(exp, (RuntimeLayering) diagram.m(), true);
	}

	/**
	 * exp comes from the slicer control optionsBar.h when a new map is built, and from applySlicer
	 * otherwise.
	 */
	private void runCollapseState(boolean exp, RuntimeLayering rg, boolean forceGC) {

		if (rg == null)
			return;

		CollapseOp op = new CollapseOp(getRestructuring(), (LevelizedStructureMap) rg
				.w(), false, diagram.q(), exp);
		if (op.n()) {
			if (forceGC)
				getModelSession().a(op);
		}
	}

	@Override
	protected void onHiViewOpened(HiViewContext e) {

		// The composition control is reset first and selected again below only when a stored level
		// is found.
		popupActions.b(true);
		optionsBar.l.setSelected(false);

		// restore the project's stored composition level, if any
		if (getRestructuring().b().f()) {
			Integer pinup = getRestructuring().b().d()
					.q();
			// The stored index is used only when it is below the length of ItemOp.d; a larger
			// value leaves composition off.
			if (pinup != null && pinup < ItemOp.d.length) {
				optionsBar.l.setSelected(true);
				applyComposition(ItemOp.d[pinup], false);
			}
		}

		// The view context must be stored on the widget and on the restructuring before the
		// session listener is registered and children are shown.
		diagram.l = e;
		getRestructuring().a(e);
		getModelSession().e().a(this);

		if (getModelSession().e().b() != null) {
				
			diagram.a(true, true);

			HiViewObject obj = e.getDisplayRoot();

			// descend through single-child levels
			while (obj.au() == 1) {
				// Skips chains of single-child levels: if the root has one child A, and A has one
				// child B with three children, the loop stops at B and its children are shown.
				obj = (HiViewObject) obj.as().get(0);
			}

			if (!obj.al()) {
							
				dispatchRestructure(obj, false, true, true);
			}

			diagramView.c();
			applyLayerSelection(diagram.q());
			refreshTitle();


		} else {
			// Without a session root the map is cleared through the null-event path of updateUI2.
			updateUI2(null, true);
			diagramView.c();
			applyLayerSelection(diagram.q());
			refreshTitle();
		}

		updateExclamation();
		refreshTitle();

		// Shown when e.isRestructurable() is false. The map is still displayed; the dialog only warns that
		// restructuring is not possible.
		if (!e.isRestructurable()) {
			WidgetUtil.b(new Runnable() {
				@Override
				public void run() {
					JOptionPane
							.showMessageDialog(
									diagram,
									"This model cannot be restructured as it contains duplicate items within the same folder.\n"
											+ "Please review your project settings (and remove obfuscated entries, for example).",
									"Warning", JOptionPane.WARNING_MESSAGE);
				}
			});
		}
	}

	@Override
	protected void onHiViewRefreshed(HiViewContext e) {

		// Detaches the widget, the restructuring and the session listener that onHiViewOpened
		// attached, in that order.
		diagram.h();

		getRestructuring().a((HiViewContext) null);

		if (getModelSession().e() != null) {
			getModelSession().e().b(this);
		}
		highlightedItem = null;
		currentItem = null;

		try {
			// The map is cleared and the title refreshed only when this check returns false or
			// throws; a true result leaves the diagram as it is.
			boolean result = browserController.b().b().a(browserController.p().e().b);
			if (!result) {
				updateUI2(null, false);
				refreshTitle();
			}
		} catch (Exception e1) {

			updateUI2(null, false);
			refreshTitle();
		}
	}

	@Override
	protected void onHiViewClosed(HiViewContext e) {

		popupActions.b(false);
		optionsBar.l.setSelected(false);
		
		// The map's J() list is emptied before the shared refresh path runs, which then clears the
		// context and listeners.
		if (diagram.m() != null)
			((GeneratedMapNode)diagram.m()).J().clear();

		onHiViewRefreshed(e);
	}

	@Override
	protected void onStructureChanged(HiViewContext e, ChangeSet q) {

		if (diagram == null || diagram.m() == null)
			return;

		LevelizedStructureMap lsm = (LevelizedStructureMap) diagram.m().w();

		// A change set whose b() is true on a map rooted at a ModelKind becomes a RestructureOp
		// submitted to the session; every other case calls the session's g() and redraws locally.
		if (q.b() && lsm.d() instanceof ModelKind) {

			getModelSession().a(new RestructureOp(getRestructuring(), lsm, false, true, diagram.q()));

		} else {
			getModelSession().g();

			if (q.a()) {
				// c(true) is used when the change set's a() is true; otherwise the lighter r()
				// redraw runs.
				diagram.c(true);
			} else {
				diagram.r();
			}

			diagramView.c();
		}

		// Both branches end by recomputing action states from the current selection and refreshing
		// the title.
		applyLayerSelection(diagram.q());
		refreshTitle();

	}

	/**
	 * Forces the title to be reset.
	 */
	public void refreshTitle() {

		if (titleTarget != null)
			titleTarget.a(A_());
	}

	@Override
	public void a_(BrowserEvent navEvent) {

		updateUI2(navEvent, true);
	}

	// handled on the event thread
	@Override
	public void onChange(final LayeringEvent event) {

		// Layering events may arrive on any thread, but Swing components may only be touched on
		// the event dispatch thread, so off-thread events are queued with invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			refreshDiagram(event);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					refreshDiagram(event);
				}
			});
		}
	}

	/**
	 * Order matters: the overlay flag and the diagram are updated before actions are recomputed,
	 * so the selection broadcast to the browser model reflects the redrawn map.
	 */
	private void refreshDiagram(LayeringEvent g) {

		updateExclamation();
		
		diagram.a(g);
		refreshTitle();
		LayeredObject[] layers = refreshLayers(diagram.q());

		HiViewObject owner = null;

		if (layers != null && layers.length > 0)
			owner = findOwnerItem(layers);

		fireSelectionUpdate(g, owner, layers);

		diagramView.c();
	}

	protected void fireSelectionUpdate(LayeringEvent g, HiViewObject owner,
			LayeredObject[] layers) {

		// The final false is passed to the ModelEvent's last flag; updateUI2 skips its own
		// re-dispatch only for events whose source is this windowlet.
		browserModel.a(new ModelEvent(this, owner,
				diagram.m(), layers, false));

	}

	@Override
	public ItemSelection a() {
		ItemSelection is = null;
		List sel = diagram.q();
		if (sel != null) {
			is = new ListItemSelection(sel);
		}

		return is;
	}

	/**
	 * Returns false here; subclasses may override it, and every edit-only menu, listener and
	 * option restore in this class goes through this check.
	 */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Called from the constructor before the diagram and action fields are set, so an override
	 * must not use them.
	 */
	protected ClusterActions createItemActions() {
		return new ClusterActions();
	}

	protected HiViewObject getContainerItem(HiViewObject obj) {
		return obj.ah();
	}

	public ModelSession getModelSession() {
		return browserController.j();
	}

	public Restructuring getRestructuring() {
		return browserController.h();
	}

	/**
	 * Updates the map for a browser event; a null event clears it.
	 */
	protected void updateUI2(BrowserEvent event, boolean clear) {

		// Runs before the thread check, so this widget update happens even for calls that are then
		// ignored.
		diagram.b(browserController.a().m());

		if (!SwingUtilities.isEventDispatchThread()) {
			// Off the event thread the call is always dropped; the warning is suppressed only for
			// events from the dependency graph's G() or H() sources.
			if (event == null
					|| (event.getSource() != ((DependencyGraphWindowlet) selectionActions.u)
							.G()
					&& event.getSource() != ((DependencyGraphWindowlet) selectionActions.u)
							.H()))
				HeadwayLogger.warning(getClass().getName()
					+ " updateUI() must be on event thread. Ignoring.");
			return;
		}

		// Events sent by this windowlet, a LayeringManager2, the diagram itself or a
		// GraphSelectionEvent source are ignored, so the ModelEvents this class broadcasts are not
		// processed a second time.
		if (event != null && event.getSource() == this)
			return;

		if (event != null
				&& event.getSource() instanceof com.miretra.seaview.browser.LayeringManager2)
			return;

		if (event != null && event.getSource() == diagram)
			return;
		
		if (event != null && event.getSource() instanceof GraphSelectionEvent)
			return;

		boolean forceCompGC = false;
		// The event's d() payload is read as a flag only when it is a Boolean; any other payload
		// leaves forceCompGC false.
		if (event != null && event.d() instanceof Boolean) {
			forceCompGC = (Boolean) event.d();
		}

		// A ModelEvent whose a flag is false only triggers dispatchRestructure on its item. The
		// event's b flag becomes provideFeedback, and forceCompGC becomes filtersEnabled.
		if (event instanceof ModelEvent && !((ModelEvent) event).a) {

			if (event.a() != null)
				dispatchRestructure(event.a(), event.getSource() instanceof CodemapNotablesWindowlet,
						((ModelEvent) event).b, forceCompGC);
			return;

		} else if (event != null) {

			if (event instanceof LayerSelectionEvent) {

				LayeredObject[] layers = ((LayerSelectionEvent) event).f();

				if (layers != null && layers.length > 0) {

					// Selects the given layers and then calls a(true, …) with the first one; an
					// empty selection from a tab pane clears the diagram selection instead.
					diagram.a(layers, true, true, false);

					diagram.a(true, layers[0]);

				} else if (event.getSource() instanceof JTabbedPane) {

					diagram.a((LayeredObject) null, true, true, false);
				}

				refreshLayers(diagram.q());

			} else if (event instanceof RefreshEvent) {

				refreshLayers(diagram.q());

			} else if (event.a() != null) {

				diagramView.e();

				// not yet a diagram
				if (diagram.m() == null) {

					diagramView.e();

					// A new map takes its partitioner, composition and slicer settings from the
					// toolbar, so those controls must be set before the first navigation.
					ModelNode node = (ModelNode) this.optionsBar.k
							.b();

					HierarchyBuilder ttm = new HierarchyBuilder(browserController.b().b());
					ttm.b(getContainerItem(event.a()));

					// The session's e() is reset with c(false) only when its l() count is
					// positive.
					if (getModelSession().e().l() > 0) {
						getModelSession().e().c(false);
					}

					GeneratedMapNode model = ttm.a(
							getModelSession().e(), null);

					model.a(getContainerItem(event.a()));

					// forceGC false: while the map is being built the three ops run against the
					// new model without being submitted to the session.
					applyItemSelection((HiViewRef) optionsBar.l.b(),
							model, false);
					applyNodeOperation(node, model, false);

					runCollapseState(optionsBar.h.isSelected(), model,
							false);

					RuntimeGraph rg = (RuntimeGraph) model.w();
					rg.d(false);

					this.diagram.a(model, true);

					// Attaches this windowlet as listener on the map's w() object; the null-event
					// branch detaches it with b(this) before clearing, so the two calls must stay
					// paired.
					model.w().a(this);

					// The navigated item is expanded unless it is its own container. When it is
					// the map root and has exactly one child, that child is expanded instead.
					if (event.a() != null
							&& event.a() != event.a().ah()) {

						HiViewObject obj = event.a();

						if (model.a() == obj
								&& obj.as().size() == 1) {
							obj = (HiViewObject) obj.as().get(0);
						}

						dispatchRestructure(obj, event.getSource() instanceof CodemapNotablesWindowlet,
								true, true);
					}

				} else if (event.a() != null) {
					
					boolean zoom = false;
					
					// An event from the chart windowlet clears the current selection before
					// restructuring; zoom stays false on this path.
					if (event.getSource() instanceof CodemapChartWindowlet)
						diagram.a((LayeredObject) null, false, true, false);
					
					dispatchRestructure(event.a(), event.getSource() instanceof com.miretra.seaview.browser.windowlets.codemap.CodemapNotablesWindowlet,
							zoom, forceCompGC);
					
				}

				LayeredObject[] layers = refreshLayers(diagram
						.q());
				// Broadcasts the new selection with the navigated item as owner, so other
				// windowlets can follow the map.
				browserModel.a(new ModelEvent(this, event.a(),
						diagram.m(), layers, false,
						false));

			}

		} else // event == null
		{
			// Null event: the listener attached when the map was built is removed, the diagram is
			// emptied, and an owner-less ModelEvent is broadcast.
			diagramView.e();

			if (diagram.m() != null)
				diagram.m().w().b(this);

			diagram.a(null, false);

			LayeredObject[] layers = refreshLayers(diagram.q());
			browserModel.a(new ModelEvent(this, null,
					diagram.m(), layers, false, true));
		}

		refreshTitle();
	}

	/**
	 * Does nothing for a null item; otherwise submits a ShowChildrenOp on the current map, with
	 * forceComputeGodClass and filtersEnabled passed through. provideFeedback is not used.
	 */
	protected void dispatchRestructure(HiViewObject obj, boolean forceComputeGodClass,
			boolean provideFeedback, boolean filtersEnabled) {

		if (obj != null) {

			RuntimeLayering rg = (RuntimeLayering) diagram.m();
			getModelSession().a(
					new ShowChildrenOp(obj, rg, forceComputeGodClass,
							filtersEnabled, browserController.b().b()));
		}
	}

	/**
	 * Recomputes action states from the selection and tells the toolbar whether a view is open;
	 * the array is returned so callers can broadcast it.
	 */
	private LayeredObject[] refreshLayers(List<?> sel) {
		LayeredObject[] selected = toLayerArray(sel);
		applyLayerSelection(selected);
		optionsBar.a(diagram.l != null);
		return selected;
	}

	/**
	 * Never returns null: a null or empty list gives a zero-length array, and a list of three
	 * cells gives an array of length three. Elements that are not LayeredObject make toArray throw
	 * ArrayStoreException.
	 */
	public LayeredObject[] toLayerArray(List<?> sel) {
		LayeredObject[] selected;

		if (sel == null || sel.isEmpty()) {
			selected = new LayeredObject[0];
		} else {
			selected = new LayeredObject[sel.size()];
			sel.toArray(selected);
		}

		return selected;
	}

	/**
	 * Updates action states and overlay toggles for the given selection.
	 */
	private void applyLayerSelection(LayeredObject[] layers) {

		diagramActions.a(layers);
		selectionActions.a(layers);
		optionsBar.a();

		overviewToggle.action.setEnabled(diagram.l != null);

		if (exclamationToggle != null) {
			exclamationToggle.action.setEnabled(diagram.l != null);
		}
	}

	// --------- Diagram View listener stuff

	@Override
	public void diagramItemHighlighted(Object item) {
		// Identity comparison, so repeated hover events on the same object do not call r() again.
		boolean changed = (this.highlightedItem != item);
		if (changed) {
			this.highlightedItem = item;
			r();
		}
	}

	@Override
	public void diagramItemSelected(JComponent comp, List sel) {

		LayeredObject[] layers = refreshLayers(sel);

		HiViewObject owner = findOwnerItem(layers);

		browserModel.a(new ItemEvent(comp, owner, diagram
				.m(), layers));

		diagramView.d();

		super.p();
	}

	/**
	 * Only the first selected element is examined, walking up through u() until some cell's
	 * m().e() is non-null. For example, a cell C with no e() under a parent P whose e() is X gives
	 * owner X. If no ancestor has one, or the selection is empty, the container of the session
	 * root's a() is used; a non-Cell first element gives null.
	 */
	public HiViewObject findOwnerItem(LayeredObject[] layers) {

		HiViewObject owner = null;

		if (layers != null && layers.length > 0) {
			if (layers[0] instanceof Cell) {
				Cell tgt = (Cell) layers[0];
				while (owner == null && tgt != null) {
					owner = tgt.m().e();
					tgt = tgt.u();
				}

				if (owner == null) {
					if (getModelSession().e().b() != null)
						owner = getContainerItem(getModelSession().e().b()
								.a());
				}
			}
		} else {
			if (getModelSession().e().b() != null)
				owner = getContainerItem(getModelSession().e().b().a());
		}

		return owner;
	}

	@Override
	public void diagramItemDoubleClicked(JComponent comp, List sel,
			Object target, boolean atPt) {

		// With several selected items, every one that maps to a LayeringNode is collected; the
		// double-clicked node anchors the action if it is one, otherwise the first collected node
		// does.
		if (sel != null && sel.size() > 1) {
			List<Cell> l = new ArrayList<Cell>();

			LayeringNode loc = null;
			if (target != null && target instanceof LayeringNode) {
				loc = (LayeringNode) target;
			}

			for (Object aSel : sel) {
				LayeringItem item = diagram.i.b((LayeredObject) aSel);

				if (item instanceof LayeringNode) {
					LayeringNode i = (LayeringNode) item;
					l.add(i.c());

					if (loc == null) {
						loc = i;
					}
				}
			}

			if (l != null && l.size() > 0) {
				diagramView.e();
				itemActions.a(loc, atPt, l);
				return;
			}
		}

		if (target != null) {
			if (target instanceof LayeringNode) {
				LayeringNode i = (LayeringNode) target;

				// A single double-clicked node whose element has no children (au() is 0) is
				// ignored.
				if (i.c().m().e() != null
						&& i.c().m().e().au() == 0)
					return;

				if (i != null) {
					diagramView.e();
					itemActions.d(i, atPt);
				}
			} else if (target instanceof LayeringMarker) {
				// nothing
			}
		}
	}

	public JCheckBoxMenuItem getOverviewMenuItem() {
		return overviewToggle.menuItem;
	}

	public JCheckBoxMenuItem getExclamationMenuItem() {
		return exclamationToggle.menuItem;
	}

	// --------- Persistence
	protected String getOptionsKey() {
		return "CodemapDiagramViewerWindowlet";
	}

	/**
	 * Every value is written under this windowlet's options key; restore reads the same key names
	 * with its own defaults.
	 */
	@Override
	public void save(Options options) {
		Options myOptions = options.getOptions(getOptionsKey());

		myOptions.put("partitionerI", optionsBar.k.a());
		myOptions.put("partitionerOn", optionsBar.k.isSelected());

		myOptions.put("compositionI", optionsBar.l.a());
		myOptions.put("compositionOn", optionsBar.l.isSelected());

		myOptions.put("dependenciesI", optionsBar.m.a());
		myOptions.put("dependenciesOn", optionsBar.m.isSelected());

		myOptions.put("slicerB", optionsBar.h.isSelected());

		// Display Options
		myOptions.put("showCMOverrides",
				displayOptions.l());
		myOptions.put("showCMViolations",
				displayOptions.j());
		myOptions
				.put(
						"showCMRedBorder",
						displayOptions
								.e());
		myOptions
				.put(
						"showCMNameOnCell",
						displayOptions
								.m());
		myOptions
				.put(
						"showCMTextonCell",
						displayOptions
								.v());
		myOptions.put("showCMDependencies", displayOptions.q());
		myOptions.put("showCMDependenciesOnMouseOver",
				displayOptions.r());
		myOptions.put("showCMLocalEdgesOnly",
				displayOptions.i());
		myOptions.put("showCMExpandCollapseButtons",
				displayOptions.k());

		myOptions.put("showCMShowOverview", getOverviewMenuItem().isSelected());
		myOptions.put("showCMShowExclamation", getExclamationMenuItem().isSelected());

		myOptions.put("minimiseDiagramSpace",
				displayOptions.s());
		myOptions.put("minimiseDiagramHeight",
				displayOptions.t());

		myOptions.put("underlineNewItems", displayOptions.u());

		// The animation durations are static fields of LayeringWidget, so restoring them changes
		// them for every layering widget, not just this one.
		myOptions.put("durationToPanToItemOffScreen",
				LayeringWidget.durationToPanToItemOffScreen);
		myOptions.put("durationToAnimateNodeBounds",
				LayeringWidget.durationToAnimateNodeBounds);

	}

	@Override
	public void restore(Options options) {
		Options myOptions = options.getOptions(getOptionsKey());

		// partitioner
		if (!isReadOnly()) {
			// The partitioner settings are restored only in editable mode; read-only subclasses
			// keep the toolbar defaults.
			optionsBar.k.a(myOptions.get(
					"partitionerI", 0));
			optionsBar.k.setSelected(myOptions.get(
					"partitionerOn", false));
		}

		optionsBar.l.a(myOptions.get(
				"compositionI", 0));
		optionsBar.l.setSelected(myOptions.get(
				"compositionOn", false));

		optionsBar.m.a(myOptions.get(
				"dependenciesI", 0));
		optionsBar.m.setSelected(myOptions.get(
				"dependenciesOn", false));

		optionsBar.h.setSelected(myOptions.get(
				"slicerB", false));

		// Display Options
		displayOptions.a(myOptions.get("showCMRedBorder",
				false));
		displayOptions.n(myOptions.get("showCMTextonCell",
				true));

		displayOptions.d(myOptions.get("showCMViolations",
				true));
		displayOptions.j(myOptions.get(
				"showCMDependenciesOnMouseOver", false));
		displayOptions.c(myOptions.get("showCMLocalEdgesOnly",
				false));

		displayOptions.k(myOptions.get("minimiseDiagramSpace",
				false));
		displayOptions.l(myOptions.get("minimiseDiagramHeight",
				false));
		// The dependencies setting is read back as an int with default 0.
		displayOptions.a(myOptions.get(
				"showCMDependencies", 0));

		displayOptions.m(myOptions.get("underlineNewItems",
				false));

		LayeringWidget.durationToPanToItemOffScreen = myOptions.get(
				"durationToPanToItemOffScreen", LayeringWidget.durationToPanToItemOffScreen);
		LayeringWidget.durationToAnimateNodeBounds = myOptions.get(
				"durationToAnimateNodeBounds",
				LayeringWidget.durationToAnimateNodeBounds);

		// Pushes the restored display options into the toolbar after all of them are set, so the
		// controls show final values.
		optionsBar.a(displayOptions);

		// OverlayToggle.a also updates the menu check box; both overlays default to shown.
		overviewToggle.a(myOptions.get("showCMShowOverview",
				true));
		exclamationToggle.a(myOptions.get("showCMShowExclamation",
				true));
	}

	public void applyRenamedNode(LayeringItem prevItem) {

		if (suppressUpdates)
			return;

		// Uses the first selected cell, so the selection must not be empty or get(0) throws.
		LayoutCell cell = (LayoutCell) diagram.q().get(0);
		LayeringItem item = diagram.i.b(cell);

		PAffineTransform t = diagram.getCamera().getViewTransform();

		Rectangle rect = new Rectangle(item.getBounds().getBounds());
		// Shifts the item's diagram bounds by the camera translation, truncated to ints: bounds at
		// (40, 60) with a translation of (-10, 5) give a rectangle at (30, 65).
		rect.translate((int) t.getTranslateX(), (int) t.getTranslateY());

		Point origin = new Point(rect.x, rect.y);

		// The top-left corner is converted to screen coordinates so the RevealItemOp can place its
		// editor relative to the screen.
		SwingUtilities.convertPointToScreen(origin, diagram.c());

		diagram.m().w().b(
				new RevealItemOp(viewContext, diagram.m(),
						cell, origin, rect, diagram.l().n(), diagram));

	}

	@Override
	public void onProjectOpened(ModelLoader loader) {
		refreshTitle();
	}

	@Override
	public void onProjectClosed(ModelLoader loader) {
		refreshTitle();
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Comparison comparison) {
		refreshTitle();
	}

	@Override
	public void onProjectSaved(ModelLoader loader) {
		refreshTitle();
	}

	@Override
	public void onProjectModified(ModelLoader loader) {
		refreshTitle();
	}

	@Override
	public void onProjectRefreshed(ModelLoader loader) {
		refreshTitle();
	}

	@Override
	public void onProjectTagged(ModelLoader loader) {

		// Tagging also calls j() on the diagram before the title refresh.
		diagram.j();

		refreshTitle();
	}

	@Override
	public void onSelectionChanged(FrameElement selection) {

		// Redraws with c(true) and recomputes action states, but broadcasts nothing to the browser
		// model.
		diagram.c(true);
		refreshLayers(diagram.q());
	}

	@Override
	public void renameCell(Object userObject) {

		// userObject must be a LayeringItem; anything else throws ClassCastException.
		applyRenamedNode((LayeringItem) userObject);
	}

	class DiagramToolbarActions extends PopupActions {

		DiagramToolbarActions(BrowserController controller) {
			super(controller);

			b
					.a(new DiagramCenterAction(
							CodemapDiagramViewerWindowlet.this.diagram));
			b.a(new SessionAction(
							controller, CodemapDiagramViewerWindowlet.this.getModelSession()));
		}

		@Override
		public void a(Action action) {

			// Actions run only while a map is loaded; the map's x() name, when present, is passed
			// to b before the action is performed.
			if (CodemapDiagramViewerWindowlet.this.diagram != null
					&& CodemapDiagramViewerWindowlet.this.diagram.m() != null) {

				String varName = CodemapDiagramViewerWindowlet.this.diagram.m().x();
				if (varName != null)
					b.c(varName);
				super.a(action);

			}
		}
	}

	class MainContextMenu implements PopupBuilder {

		@Override
		public void a(JPopupMenu menu, PopupEvent event) {

			if (!isReadOnly()) {
				// In read-only mode only the x action, the Select submenu and the go-to items are
				// added.
				menu.add(diagramActions.e.e());
				menu.add(com.miretra.foundation.levelizing.undo.C.e());
			}

			menu.add(diagramActions.x.e());

			menu.addSeparator();

			JMenu selectMenu = new JMenu("Select");
			selectMenu.add(selectionActions.k.e());
			selectMenu.add(selectionActions.o.e());
			menu.add(selectMenu);

			contextActions.addGoToItems(menu, event);

			if (!isReadOnly()) {
				menu.addSeparator();

				JMenu menuRename = new JMenu("Rename");
				menuRename.setIcon(browserController.b().b().b()
						.getIconDef("rename.gif").getImageIcon());
				menuRename.add(diagramActions.renameAction.e());

				menuRename.add(diagramActions.J.e());
				menuRename.add(diagramActions.K.e());

				menu.add(menuRename);

				JMenu menuAdd = new JMenu("Add");
				menuAdd.setIcon(browserController.b().b().b()
						.getIconDef("add.png").getImageIcon());
				// The s and r entries appear only when already enabled; the other Add entries are
				// always listed.
				if (diagramActions.s.e().isEnabled()) {
					menuAdd.add(diagramActions.s.e());
				}
				if (diagramActions.r.e().isEnabled()) {
					menuAdd.add(diagramActions.r.e());
				}

				menuAdd.add(diagramActions.addMenuAction.e());
				menuAdd.add(diagramActions.q.e());
				menuAdd.add(diagramActions.f.e());
				menuAdd.add(diagramActions.h.e());

				menu.add(menuAdd);

				menu.add(diagramActions.L.e());
				menu.add(diagramActions.k.e());
				menu.add(diagramActions.m.e());
				menu.add(diagramActions.p.e());
				menu.add(diagramActions.t
						.e());

				JMenu flatten = new JMenu("Flatten");
				flatten.setIcon(browserController.b().b().b()
						.getIconDef("flatten.gif").getImageIcon());
				flatten.add(diagramActions.n.e());
				flatten.add(diagramActions.z
						.e());
				menu.add(flatten);
				menu.add(diagramActions.l.e());
				menu.add(diagramActions.o
						.e());

				menu.addSeparator();

				JMenu menuExpand = new JMenu("Expand/Collapse");
				menuExpand.add(diagramActions.y
						.e());
				menuExpand.add(diagramActions.i
						.e());

				// When action j is enabled it replaces the whole Expand/Collapse submenu.
				if (diagramActions.j.e()
						.isEnabled())

					menu.add(diagramActions.j.e());

				else

					menu.add(menuExpand);
			}
		}
	}

	class SecondaryContextMenu implements PopupBuilder {

		@Override
		public void a(JPopupMenu menu, PopupEvent event) {

			// Adds nothing in read-only mode.
			if (!isReadOnly()) {
				menu.add(com.miretra.foundation.levelizing.undo.B.e());
				menu.add(com.miretra.foundation.levelizing.undo.A.e());
				menu.add(diagramActions.secondaryMenuAction.e());
			}
		}
	}

	class ClusterActions extends LayeringActions {

		public ClusterActions() {
			// Runs during the outer constructor before diagram exists, so it may use only
			// browserController.
			super(CodemapDiagramViewerWindowlet.this.browserController.b().b().x(), false, true);
		}

		@Override
		protected void a(LayeringNode i, boolean atPt) {

			// A single clicked node is wrapped into a one-element list and clustered through the
			// list overload.
			List l = new ArrayList();
			l.add(i.c());

			a(l, atPt);
		}

		@Override
		protected void a(List<Cell> l, boolean atPt) {

			ClusterOp op = new ClusterOp(l, atPt);
			// Each op is submitted through the layering object reached from its own e().w(), not
			// through the model session.
			op.e().w().a(op);
		}

		@Override
		protected void b(LayeringNode i, boolean atPt) {

			ExpandOp op = new ExpandOp(i.c(), atPt);
			op.e().w().a(op);
		}

		@Override
		protected void c(LayeringNode loc, boolean atPt) {

			// A SelectionOp on the current map, started from the clicked node, is submitted like
			// the other expand and collapse ops.
			ExpandCollapseOp op = new SelectionOp(
					(RuntimeLayering) CodemapDiagramViewerWindowlet.this.diagram.m(), loc
							.c(), CodemapDiagramViewerWindowlet.this.browserController.b()
							.b(), atPt);
			op.e().w().a(op);
		}

		@Override
		protected void b(List<Cell> l, boolean atPt) {

			ExpandCollapseOp op = new ExpandOp(l, atPt);
			op.e().w().a(op);
		}
	}

	/**
	 * Dependency graph of the items selected in the map.
	 */
	private class DependencyGraphWindowlet extends CompositionGraphWindowlet {

		public DependencyGraphWindowlet(RegionalController controller, Element e) {
			super(controller, e);

			// Passes two fixed settings to k, one with true and 500, one with false and 300.
			k.a(true, 500);
			k.a(false, 300);
		}

		@Override
		protected boolean v() {
			return false;
		}

		@Override
		public void a_(BrowserEvent event) {
			// Browser events are forwarded only when s() is true.
			if (s())
				super.a_(event);
		}

		// init with the presently selected item
		@Override
		public void a(JFrame frame) {

			// Clears the graph before the frame opens, then loads it with the owner of the map's
			// current selection.
			a_(new BrowserEvent(this, null));

			super.a(frame);

			a_(new BrowserEvent(this, CodemapDiagramViewerWindowlet.this.findOwnerItem(
					CodemapDiagramViewerWindowlet.this.toLayerArray(CodemapDiagramViewerWindowlet.this.diagram
					.q()))));
		}

		@Override
		public String A_() {
			return "Dependency graph";
		}

		@Override
		protected Impl b(BrowserEvent event) {

			// The graph source pairs the event's item with the b field of the current composition
			// selection; an event without an item yields no source.
			if (event.a() != null) {
				HiViewRef dp = (HiViewRef) CodemapDiagramViewerWindowlet.this.optionsBar.l
						.b();

				return new GraphSource(event.a(),
						dp.b);

			} else
				return null;
		}

		@Override
		public String e() {
			// Uses the plain title when nothing, or the NoSelection placeholder, is selected.
			if (s == null || s == NoSelection.a())
				return A_();
			else
				return A_() + " for child items of " + s;
		}

		/**
		 * Intentionally does nothing.
		 */
		@Override
		public void a(HiViewObject nsRef) {
		}

		@Override
		protected String w() {
			return "Nothing to display for this selection ...";
		}

		@Override
		protected String x() {
			return "Selected item contains no child items ...";
		}

		@Override
		protected boolean y() {
			return false;
		};
	}

	// --------- Generic overlay binding
	private class OverlayToggle extends ToggleActionBase {

		/**
		 * Replaceable after construction; the constructor swaps in the real overlay components.
		 */
		Component component;

		final ToggleAction action;

		final JCheckBoxMenuItem menuItem;

		/**
		 * Wires the toggle action to this binding and puts it in a check-box menu item, so menu
		 * and action share one state.
		 */
		OverlayToggle(Component component, String descrip) {
			this.component = component;

			action = new ToggleAction(descrip);
			action.a(this);
			menuItem = new JCheckBoxMenuItem(action);
		}

		@Override
		public void a(Action a, boolean selected) {
			// graph view components take the inverted flag
			if (component instanceof GraphViewComponent) {
				((GraphViewComponent) component).a(!selected);
			} else {
				// Components other than GraphViewComponent are simply shown or hidden.
				component.setVisible(selected);
			}
		}

		@Override
		public void a(boolean b) {
			// Also sets the menu check box, so a restored value is shown in the menu too.
			super.a(b);
			menuItem.setSelected(b);
		}
	}
}
