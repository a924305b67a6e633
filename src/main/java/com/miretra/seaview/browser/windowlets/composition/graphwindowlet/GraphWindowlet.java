/*
 * Shows one dependency graph at a time in three views: a diagram, a matrix and a message panel,
 * swapped in viewPanel. A browser event is mapped to a GraphProvider by the subclass's
 * resolveTarget. A new target becomes selected, and a BuildJob hands a PresentationTask to the
 * session's job runner. That task builds the graph, gives it to the shared graphController and
 * switches to the last chosen graph view on the Swing event thread. Refreshes, closes and
 * structure changes clear or rebuild the cached graph and are passed on to every view. Options
 * keep the chosen view, the partitioner and the size limits, which by default come from the JVM's
 * maximum heap.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.brands.Branding;
import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.EmptyGraphProvider;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.ShowSourceMenu;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.common.reach.ImpactThermometer;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.composition.GraphExplorerWindowlet;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.tasks.Task;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsPersistable;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ChoiceGroup;
import com.miretra.widgets.actions.ChoiceListener;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.actions.SimpleAction;
import com.miretra.widgets.graphview.ControllerEvent;
import com.miretra.widgets.graphview.ControllerListener;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.graphview.GraphSelection;
import com.miretra.widgets.graphview.SelectionEvent;
import com.miretra.widgets.panels.SwitchPanel;
import com.miretra.widgets.popup.PopupContributor;
import com.miretra.widgets.popup.PopupEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 notes: This window is focused on the detailed dependencies of one model
 unit. It shows both the diagram and the matrix view.
 */

public abstract class GraphWindowlet extends AbstractWindowlet
    implements GraphSource, GraphWindowletListener, OptionsPersistable,
               SelectionListener, ChoiceListener, PopupContributor {

  /**
   * Holds exactly one of the views at a time; setCurrentView swaps its content.
   */
  protected final SwitchPanel viewPanel;
  protected final DiagramWindowlet diagram;
  protected final MatrixWindowlet matrix;

  protected final MessageWindowlet messagePanel;
  /**
   * All three views in a fixed order, used to pass model and change events on and to save and
   * restore their options.
   */
  protected final GraphView[] views;

  protected final NodeTextRenderer selectionModel;
  protected final GraphController graphController;
  /**
   * Every toolbar control, kept so setCurrentView can disable them all while the message panel is
   * shown.
   */
  private final Component[] toolbarItems;

  private final JMenu optionsMenu;

  private final ActionButtonGroup viewGroup;
  /**
   * The view on screen, which may be the message panel.
   */
  private GraphView currentView;

  protected final ChoiceGroup partitioner;

  /**
   * The diagram or matrix last chosen; it is never set to the message panel, so a newly built
   * graph comes back in whichever of the two the user picked.
   */
  private GraphView currentGraph;

  /**
   * The provider whose graph is shown or being built: null when no target resolved, or the shared
   * empty provider for an empty target.
   */
  protected GraphProvider selected;

  //the maximum number of nodes in a model that we'll attempt to view

  private int maxModelNodes = 2400;

  /**
   * The order matters: the views need selectionModel and graphController, and the toolbar copies
   * the partitioner choices only after subclasses have added theirs.
   */
  public GraphWindowlet(RegionalController controller, Element e, String title) {
    super(controller, e, true);

    this.graphController = GraphController.create(controller);
    optionsMenu = createMenu("Options");

    selectionModel = new NodeTextRenderer(browser, !usesModel(), false);

    // The thermometer is created only for subclasses with a side bar; otherwise the diagram gets
    // null.
    ImpactThermometer t = null;
    if (hasSideBar()) {
      t = new ImpactThermometer();
      t.setPreferredSize(new Dimension(12, 200));
      t.setBackground(Color.WHITE);

      new com.miretra.seaview.browser.common.reach.ReachStripBinder(controller, t);
    }

    diagram = new DiagramWindowlet(this, controller, graphController, title, t, getPartitionLimit(), selectionModel, mouseHandler, allowsSelection());
    // A node picked in the diagram is resolved to its model object and becomes the selected node.
    diagram.setNode(node -> setSelectedNode(HiViewResolver.resolve(node)));
    matrix = new MatrixWindowlet(this, controller, graphController, selectionModel, mouseHandler);
    messagePanel = new MessageWindowlet(this, controller);
    views = new GraphView[]{diagram, matrix, messagePanel};

    viewPanel = new SwitchPanel();

    partitioner = new ChoiceGroup(this);
    // Auto-partition is the first choice when partitioning is supported; addExtraControls may add
    // more before the buttons are copied to the toolbar.
    if (supportsPartitioning()) {
      partitioner.addChoice(browser.getWorkbench().getActionFactory().createAction("Auto-partition", "magic.gif"), graphController.getAutoPartitioner());
    }
    addExtraControls(browser, partitioner);

    // ============= toolbar ==========================================

    this.viewGroup = new ActionButtonGroup(this);

    java.util.List buffer = new ArrayList();
    addExtraButtons(buffer);
    buffer.add(new JLabel("Show as "));
    buffer.add(createViewButton(viewGroup, diagram, "Show diagram", "graph.gif", "Show graph as diagram"));
    buffer.add(createViewButton(viewGroup, matrix, "Show matrix", "matrix.gif", "Show graph as matrix"));

    if (supportsPartitioning()) {
      buffer.add(new JSeparator());

      for (int i = 0; i < partitioner.getButtonCount(); i++)
        buffer.add(partitioner.getButton(i));

    }

    buffer.add(new JSeparator());
    SimpleAction copy = browser.getWorkbench().getActionFactory().createAction("Copy to clipboard", "copy.gif");
    copy.setHandler(new CopyAction());
    buffer.add(browser.getWorkbench().getButtonFactory().createButton(copy));

    buffer.add(new JSeparator());
    buffer.add(createExportButton());

    buffer.add(new JSeparator());
    buffer.add(optionsMenu);

    this.toolbarItems = new Component[buffer.size()];
    buffer.toArray(toolbarItems);
    // Items go onto the toolbar in list order, with JSeparator entries replaced by toolbar
    // separators.
    for (int i = 0; i < toolbarItems.length - 1; i++)
      if (toolbarItems[i] instanceof JSeparator)
        toolbar.addSeparator();
      else
        toolbar.add(toolbarItems[i]);

    // =============================================================

    viewGroup.select(diagram);
    setHiView((HiViewContext) null);

    // Lets subclasses react once at start; RefreshListener calls it again on every controller
    // refresh.
    onModelChanged();
    graphController.addListener(new RefreshListener());

    mouseHandler.addMenuBuilder(new ProjectExcludeAction(controller, this));
    mouseHandler.addMenuBuilder(new ShowSourceMenu(controller, this));
    mouseHandler.addMenuBuilder(this);

  }

  /**
   * The toggle button is bound to its view in the group, so choosing it passes that view to
   * onSelect; it is also added straight to the toolbar.
   */
  private AbstractButton createViewButton(ActionButtonGroup group, GraphView view, String action, String icon, String tooltip) {
    SimpleAction viewAction = browser.getWorkbench().getActionFactory().createAction(action, icon, tooltip);
    AbstractButton button = browser.getWorkbench().getButtonFactory().createToggleButton(viewAction);
    group.add(button, view);
    toolbar.add(button);
    return button;
  }

  private AbstractButton createExportButton() {
    SimpleAction export = browser.getWorkbench().getActionFactory().createAction("Export...", "export.gif");
    export.setHandler(new ExportAction());

    return browser.getWorkbench().getButtonFactory().createButton(export);
  }

  /**
   * Exports the view chosen in the view group; only the diagram and matrix have buttons there, so
   * the message panel is never exported.
   */
  private class ExportAction extends ActionHandler {

    @Override
    public void perform(Action a) {
      ((GraphView) viewGroup.getSelectedValue()).export(a);
    }

  }

  /**
   * When true, the renderer gets each target's element as its view context, and that context is
   * cleared on refresh.
   */
  protected abstract boolean usesModel();

  protected abstract boolean hasSideBar();

  /**
   * Maps a browser event to the graph to show: null means no selection, and
   * EmptyGraphProvider.getInstance() means an empty target.
   */
  protected abstract GraphProvider resolveTarget(BrowserEvent e);

  protected boolean supportsPartitioning() {
    return true;
  }

  protected boolean hasOverview() {
    return true;
  }

  protected void addExtraButtons(List b) {
    //override to add things to start of toolbar
  }

  protected void addExtraControls(BrowserController controller, ChoiceGroup part) {
    //override to add things just prior to creating the toolbar buttons
  }

  /**
   * Called with the target's partitioner before each graph is displayed, and with null on refresh.
   */
  protected void partitionerChanged(Partitioner old) {
  }

  protected void onModelChanged() {
  }

  /**
   * Applies the chosen partitioner to the current graph selection; if no graph is shown yet there
   * is no selection, and the choice is passed in at the next display instead.
   */
  @Override
  public void choiceChanged(ChoiceGroup group) {
    GraphSelection sel = graphController.getSelection();
    if (sel != null) sel.setPartitioner(getSelectedElement());
  }

  /**
   Returns the value currently selected in the partitioner choice.
   */

  public Partitioner getSelectedElement() {
    return (Partitioner) partitioner.getSelectedValue();
  }

  protected int getPartitionLimit() {
    return 1;
  }

  protected boolean allowsSelection() {
    return true;
  }

  @Override
  public final void onSelect(Object cookie) {
    setCurrentView((GraphView) cookie);
  }

  /**
   * Choosing the view already shown does nothing. Otherwise the title, toolbar enablement, panel
   * content, options menu and status follow the new view, which is activated before its component
   * is shown.
   */
  private void setCurrentView(GraphView cookie) {
    if (this.currentView != cookie) {
      this.currentView = cookie;
      if (cookie != messagePanel) this.currentGraph = cookie;

      //refresh the title
      updateTitle();

      //only enable the toolbar buttons when the graph view is showing
      boolean enab = cookie != messagePanel;
      for (int i = 0; i < toolbarItems.length; i++)
        toolbarItems[i].setEnabled(enab);

      cookie.activate();

      viewPanel.setContent(cookie.getComponent());

      // The options menu belongs to the view, so it is emptied and refilled on every switch.
      optionsMenu.removeAll();
      currentView.fillOptionsMenu(optionsMenu);
      updateStatus();

    }
  }

  //======================================================================
  // Browser window protocol
  //======================================================================


  @Override
  public final Component getViewComponent() {
    return viewPanel;
  }

  public String getBaseTitle() {
    return "Dependency graph";
  }

  @Override
  public final Component getContent() {
    return viewPanel;
  }

  @Override
  protected final void onHiViewOpened(HiViewContext context) {
    for (int i = 0; i < views.length; i++)
      views[i].modelOpened(context);
  }

  /**
   * Drops the target and graph and leaves an empty message panel, so the window stays blank until
   * the next browser event resolves a target.
   */
  @Override
  protected void onHiViewRefreshed(HiViewContext context) {
    selected = null;
    graphController.setGraph((CollabGraph) null);
    for (int i = 0; i < views.length; i++)
      views[i].modelCleared(context);

    messagePanel.messageLabel.setText(null);
    setCurrentView(messagePanel);

    partitionerChanged((Partitioner) null);
    updateTitle();

    if (usesModel())
      this.selectionModel.setViewContext(null);
  }

  /**
   * Closing is handled exactly like a refresh.
   */
  @Override
  protected final void onHiViewClosed(HiViewContext context) {
    onHiViewRefreshed(context);
  }

  @Override
  protected final void onStructureChanged(HiViewContext hiViewContext, ChangeSet c) {
    //do nothing if we have no target
    super.onStructureChanged(hiViewContext, c);
    if (selected == null) return;

    // A structural change is rebuilt at once on this thread, but only while a graph selection
    // exists; failures are logged as informational and not thrown.
    if (c.isStructural()) {
      //add/remove: throw away the cached graph, rebuild it and recalculate the states.
      if (graphController.getSelection() != null) {
        selected.clearCache();
        CollabGraph graph = selected.getGraph();

        try {
          this.graphController.setGraph(graph);

        } catch (Exception e) {
          HeadwayLogger.info("[GraphWindowlet] Minor error recalculating graph states. Stack trace follows");
          HeadwayLogger.logStackTrace(e);
        }
      }

    } else {
      // Non-structural changes are expected to be decorations; anything else is only logged and
      // then rebuilt the same way, through a queued BuildJob.
      if (!c.isDecoration())
        HeadwayLogger.info("[GraphWindowlet] Unexpected decoration flag ");

      //not add/remove, therefore existing element changed, so rebuild
      selected.clearCache(); //force clear cached graph

      new BuildJob(selected).start(); //and queue rebuild request
    }

    //send update messages on to subviews
    for (int i = 0; i < views.length; i++)
      views[i].handleChangeSet(hiViewContext, c);
  }

  @Override
  public void handleBrowserEvent(BrowserEvent event) {
    // ignore events raised by graph views or the graph explorer
    if (event.getSource() instanceof GraphView) {
      return;
    }
    if (event.getSource() instanceof GraphExplorerWindowlet) {
      return;
    }
    // A target equal to the current one is ignored, so picking the same item again does not
    // rebuild; for ClassHierarchy that means the same element at the same depth.
    GraphProvider target = resolveTarget(event);
    if (target != null && !target.equals(selected)) {
      selected = target;
      // The shared empty provider is checked by identity and gets an empty message with no build.
      if (target == EmptyGraphProvider.getInstance()) {
        setTitle(getBaseTitle());
        messagePanel.messageLabel.setText("");
        setCurrentView(messagePanel);
      } else {
        updateTitle();
        if (usesModel())
          this.selectionModel.setViewContext(target.getTarget());
        new BuildJob(target).start();
      }
    } else if (target == null) {
      // No target: the selection is forgotten and the subclass's no-selection message is shown.
      selected = null;
      setTitle(getBaseTitle());
      messagePanel.messageLabel.setText(getNoSelectionMessage());
      setCurrentView(messagePanel);
    }
  }

  protected String getNoSelectionMessage() {
    return "";
  }

  protected boolean shouldSyncSelection() {
    return true;
  }

  protected String getRootName() {
    return regionalController.getController().getSession().getProject().getName();
  }

  /**
   * Submits the real work to the session's job runner; a failure there is logged, not thrown.
   */
  private class BuildJob extends Task {

    final GraphProvider target;

    BuildJob(GraphProvider target) {
      this.target = target;
    }

    @Override
    protected void doRun() {
      try {
        browser.getSession().getJobRunner().run(new PresentationTask(target));

      } catch (Exception e) {
        HeadwayLogger.error("GraphWindowlet job failed: ", e);
      }
    }
  }

  private class PresentationTask extends ProgressJob {

    final GraphProvider target;

    PresentationTask(GraphProvider target) {
      super("Preparing graph presentation...", false, false);
      this.target = target;
    }

    @Override
    protected Object execute() {
      // Example with a limit of 2400: a provider estimating -1 passes the first check and its
      // graph is built; at 3000 nodes it fails the second check and gets the too-large message. A
      // provider estimating 5000 is never built, and its estimate is reported.
      ProgressTask task = new ProgressTask(this, "Calculating graph contents");
      beginTask(task);

      // An unavailable provider supplies its own message instead of a graph.
      if (target.isAvailable()) {

        int size = target.getSizeEstimate();
        CollabGraph graph = null;

        if (size <= maxModelNodes) {
          graph = target.getGraph();
          size = graph.getNodes().size();
        }

        if (size <= maxModelNodes)
          showGraph(graph, target.toString(), target.getTarget());
        else
          showMessage(buildTooLargeMessage(target, size));

      } else
        showMessage(target.getUnavailableMessage());

      endTask(task);
      return null;
    }

    private void showGraph(final CollabGraph graph, final String targetString, final HiViewObject targetObject) {
      // The controller gets the graph on the job thread, while the view switch and the selection
      // of the target node are posted to the Swing event thread.
      partitionerChanged(target.getPartitioner());

      graphController.displayGraph(graph, targetString, getSelectedElement());

      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          try {
            // currentGraph brings back the diagram or matrix last chosen, even if a message was
            // shown before.
            setCurrentView(currentGraph);
            if (shouldSyncSelection())
              graphController.getSelection().selectItem((ControllerListener) null, targetObject.getKey());
          } catch (Exception e) {
            // An empty base shows the project name in the message panel.
            if (e.getCause() instanceof EmptyBaseException) showMessage(getRootName());
            HeadwayLogger.error(e.getMessage());
          }
        }
      });
    }

    /**
     * The default text gives four steps to turn on custom sizing and raise max-model-nodes above
     * the current limit; once custom sizing is on, only the steps to raise the limit and a note on
     * reverting are given.
     */
    private String buildTooLargeMessage(final GraphProvider target, final int size) {
      final String step1 = "<li> Open " + browser.getWorkbench().getOptionsFilename() + ".";
      final String step2 = "<li> Add <i>use-custom-graph-sizing=true</i> if not already present. Please make sure this entry is not repeated and placed under <b>[graph-thresholds]</b>.";
      final String step3 = "<li> Increase the value of <i>max-model-nodes=xxxx</i>. The value <i>xxxx</i> should be more than <b>" + maxModelNodes + ".";
      final String step4 = "<li> Save the file and restart the application.";
      final String note = "<b>Note : </b> You can revert back to default setting by simply changing <b><i>use-custom-graph-sizing=false</i></b> in " + "" +
          browser.getWorkbench().getOptionsFilename();
      String msg =
          "Graph is too big to be displayed with your current settings.\n\n" +
          Branding.getBrand().getAppName() + " customizes it's settings based on your available memory. " +
          "However, you can override our customized settings to accommodate larger graphs/codebases by following the instructions below:<ol>" +
          step1 +
          step2 +
          step3 +
          step4;

      Options graphThresholds = browser.getWorkbench().getAppOptions().getOptions("graph-thresholds");
      if (graphThresholds.getBoolean("use-custom-graph-sizing", false)) {
        msg = Branding.getBrand().getAppName() + " is using customized graph settings. The codebase under analysis requires higher number of maximum nodes, you can change this setting by following instructions below:<ol>" + step1 + step3 + step4 + "</ol>" + note;
      }

      // The html prefix makes the Swing label render the markup.
      return "<html>" + msg;
    }

    /**
     * Posted to the event thread; it also clears the controller's graph along with switching to
     * the message.
     */
    private void showMessage(final String msg) {

      SwingUtilities.invokeLater(new Task() {

        @Override
        protected void doRun() {
          messagePanel.messageLabel.setText(msg);
          setCurrentView(messagePanel);

          graphController.setGraph((CollabGraph) null);
        }

      });
    }

  }

  private void updateTitle() {
    setTitle(getTitle());
  }

  /**
   * For a ClassHierarchy target this gives "Dependency graph: " followed by the formatted element
   * name; with no target, or the empty one, it gives the base title alone.
   */
  @Override
  public String getTitle() {
    StringBuffer s = new StringBuffer(getBaseTitle());
    if (selected != null && selected != EmptyGraphProvider.getInstance())
      s.append(": ").append(selected);

    return s.toString();
  }

  public GraphView getDiagram() {
    return diagram;
  }

  public GraphView getMatrix() {
    return matrix;
  }

  /**
   This listener refreshes the toolbar in response to relevant model changes
   such as partitioning.
   */

  private class RefreshListener implements ControllerListener {

    @Override
    public void refresh(GraphSelection selection) {
      onModelChanged();
    }

    @Override
    public void handleEvent(ControllerEvent e) {
    }

    @Override
    public void selectionChanged(SelectionEvent e) {
    }

    @Override
    public void attach(GraphSelection selection) {
    }

    @Override
    public void detach(GraphSelection selection) {
    }

  }

  /**
   Copies the diagram to the clipboard as an image
   */

  private class CopyAction extends ActionHandler {

    @Override
    public void perform(Action a) {
      currentGraph.copyToClipboard();
    }

  }

  //======================================================================
  // Host of the views
  //======================================================================

  /** A press in a view makes this the active windowlet. */
  @Override
  public void onGraphChanged() {
    activate();
  }

  /** A new pick in a view: the item in focus is let go first. */
  @Override
  public void clear() {
    clearFocusObject();
  }

  /** The item picked in a view is put in focus, for the tag menu and the source viewer. */
  @Override
  public void showNode(ModelNode node) {
    setFocusObject(HiViewResolver.resolve(node));
  }

  /** The graph shown, named by the item it was built around; null while none is shown. */
  @Override
  public com.miretra.foundation.diagram.GraphSource getGraph() {
    final GraphProvider shown = selected;
    // The provider is read once into a local, so the returned source names that provider's element
    // even if selected changes later.
    return shown == null || shown.getTarget() == null ? null : shown::getTarget;
  }

  /** The items picked in the view shown, which the exclude and source menus act on. */
  public com.miretra.seaview.selection.Selection getSelection() {
    return currentView.getSelection();
  }

  /** The key the options of this kind of graph window are kept under. */
  protected String getOptionsKey() {
    // Each subclass keeps its view and partitioner options under its own simple class name, while
    // the size limits are shared.
    return getClass().getSimpleName();
  }

  /**
   Returns the current graph target
   */

  @Override
  public GraphProvider getSelected() {
    return selected;
  }

  /**
   Allow viewlets to add options to the context menu
   */

  @Override
  public void populate(JPopupMenu menu, PopupEvent e) {
    // The graph view's menu item is offered only while the diagram or matrix, not the message
    // panel, is on screen.
    if (this.currentView == currentGraph)
      menu.add(currentGraph.getContextMenuItem());
  }

  //======================================================================
  // Control
  //======================================================================

  @Override
  public void save(Options o) {

    Options opt = o.getOptions(getOptionsKey());
    if (supportsPartitioning()) opt.putInt("partitioner", partitioner.getSelectedIndex());

    // Only the last chosen graph view is stored, so a window saved while showing a message reopens
    // on that view.
    opt.putBoolean("matrix", currentGraph == matrix);

    for (int i = 0; i < views.length; i++) views[i].save(opt);

    opt = o.getOptions("graph-thresholds"); //all graphs share same settings
    // The limits in use are written back, including those derived from the heap in restore.
    opt.putInt("max-model-nodes", maxModelNodes);
    opt.putInt("max-diagram-edges-partitioned", diagram.getMaxEdges(true));
    opt.putInt("max-diagram-edges-unpartitioned", diagram.getMaxEdges(false));
  }

  @Override
  public void restore(Options o) {
    Options opt = o.getOptions(getOptionsKey());

    if (supportsPartitioning())
      partitioner.setSelectedIndex(opt.getInt("partitioner", 0));

    if (opt.getBoolean("matrix", false)) {
      viewGroup.select(matrix);

      // if there wasn't a selected element previously, the view will not have
      // been switched in our framework

      if (regionalController.getCurrentEvent() == null) setHiView((HiViewContext) null);
    }

    for (int v = 0; v < views.length; v++)
      views[v].restore(opt);

    opt = o.getOptions("graph-thresholds");
    // Stored limits are applied first, but without custom sizing they are replaced below by values
    // derived from the heap.
    maxModelNodes = opt.getInt("max-model-nodes", maxModelNodes);

    diagram.setMaxEdges(true, opt.getInt("max-diagram-edges-partitioned", 500));
    diagram.setMaxEdges(false, opt.getInt("max-diagram-edges-unpartitioned", 300));

    boolean isCustomSizing = opt.getBoolean("use-custom-graph-sizing", false);
    // The flag is written back so the options hold the key that the too-large message tells users
    // to edit.
    opt.putBoolean("use-custom-graph-sizing", isCustomSizing);
    if (!isCustomSizing) {

      HeadwayLogger.debug("Max memory " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");

      // Example: a 1024 MB maximum heap gives 2048 nodes, 512 partitioned edges and 307
      // unpartitioned edges (1024 / 3.33, truncated).
      maxModelNodes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024); // convert memory in MB
      maxModelNodes = maxModelNodes * 2; // multiply by 2;
      HeadwayLogger.debug("Max graph size is set to = " + maxModelNodes);

      int maxDiagramEdgesPatitioned = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 2L);
      int maxDiagramEdgesUnpatitioned = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 3.33);

      diagram.setMaxEdges(true, maxDiagramEdgesPatitioned);
      diagram.setMaxEdges(false, maxDiagramEdgesUnpatitioned);

      HeadwayLogger.debug("max-diagram-edges-partitioned = " + maxDiagramEdgesPatitioned);
      HeadwayLogger.debug("max-diagram-edges-unpartitioned = " + maxDiagramEdgesUnpatitioned);
    }
  }

}
