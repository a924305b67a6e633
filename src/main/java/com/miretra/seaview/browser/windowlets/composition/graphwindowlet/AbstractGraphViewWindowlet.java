/*
 * Assembles a graph view: a dashboard with the graph component in the centre and stats, overview
 * and optional thermometer panels, plus horizontal and vertical zoom bars on the bottom and right
 * edges. The constructor builds the fixed parts and the menu toggles. A subclass then calls
 * layoutPanels once its graph component exists, which fills the dashboard and points the overview
 * toggle at the real overview. Model callbacks refresh the compare flag and the feedback-edge
 * option before handing changes to the subclass, and saveState and restoreState keep the toggles
 * and edge options under storage keys.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.diagram.GraphContext;
import com.miretra.foundation.diagram.GraphEvent;
import com.miretra.foundation.diagram.NodeEvent;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.util.storage.Storage;
import com.miretra.widgets.NodeLookup;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.actions.ToggleListener;
import com.miretra.widgets.data.DataSource;
import com.miretra.widgets.graph.Collapsible;
import com.miretra.widgets.graph.GraphOptions;
import com.miretra.widgets.graph.OptionAction;
import com.miretra.widgets.graph.diagram.ToolbarAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Base class for graph views that show a graph together with a stats panel,
 * an overview and an optional impact thermometer.
 */
public abstract class AbstractGraphViewWindowlet extends SelectableGraphWindowlet {

  /**
   * Used as the label only when the graph has a layout problem and no title was passed to the
   * constructor.
   */
  private static final String TOO_BIG_MESSAGE =  "<html>Graph too big to display as a diagram. Select the <b>Show As Matrix</b> option on the toolbar for a matrix view of the graph";
  
  public abstract int getThermometerValue(boolean incoming);
  public abstract void setThermometerValue(boolean incoming, int value);
  @Override
  protected abstract com.miretra.widgets.graph.GraphComponent getGraphComponent();
  protected abstract void onSelectionChanged(ViewUpdate change);
  
  /**
   * May be null. Then no thermometer panel is laid out and thermometerItem is null too, so every
   * use of either checks for null first.
   */
  private final com.miretra.seaview.browser.common.thermometer.ThermometerSource thermometerSource;
  
  protected final com.miretra.widgets.dashboard.Dashboard graphView;
  protected final JPanel graphPanel;
  private final com.miretra.widgets.graph.support.StatsPanel statsPanel;
  private final ToggleItem statsItem, overviewItem, thermometerItem;
  private final OptionItem[] edgeOptions;
  /**
   * Same object as edgeOptions[3], which holds option 1. updateActions disables its menu item
   * while a snapshot comparison is active.
   */
  private final OptionItem feedbackOption;
  private String title;
  /**
   * Set through setNode. While it is null, onGraphEvent ignores node events.
   */
  private GraphDoubleClickHandler doubleClickableNode = null;
  private com.miretra.widgets.graph.diagram.ZoomControls toolbar;

  public void setNode(GraphDoubleClickHandler doubleClickable) {
    doubleClickableNode = doubleClickable;
  }

  public AbstractGraphViewWindowlet(
      GraphHost host, 
      RegionalController browser, 
      GraphOptions toolbarModel, 
      String title,
      com.miretra.seaview.browser.common.thermometer.ThermometerSource thermometerSource) 
  {
    super(host, browser, toolbarModel);
    
    this.title = title;
    
    graphView = new com.miretra.widgets.dashboard.Dashboard();
    graphView.setBackground(Color.WHITE);
    graphView.setBorder(BorderFactory.createEmptyBorder(3,3,3,3 ));
    
    graphPanel = new JPanel(new BorderLayout());
    graphPanel.add(graphView, BorderLayout.CENTER);
    
    toolbar = new com.miretra.widgets.graph.diagram.ZoomControls();
    graphPanel.add(toolbar.getHorizontalBar(), BorderLayout.SOUTH);
    graphPanel.add(toolbar.getVerticalBar(), BorderLayout.EAST);
    
    statsPanel = new com.miretra.widgets.graph.support.StatsPanel(toolbarModel);
    
    this.thermometerSource = thermometerSource;

    // Array order and option number differ: index 0 is option 0, index 1 option 2, index 2 option
    // 3 and index 3 option 1. addMenuItems puts index 0 above the separator and the rest below it,
    // and the option number picks the storage key in getOptionKey.
    edgeOptions = new OptionItem[] {
        new OptionItem(0, "Show edge counts"),
        new OptionItem(2, "Highlight references on selection"),
        new OptionItem(3, "Highlight references on mouse over"),
        new OptionItem(1, "Highlight feedback edges")};

    feedbackOption = edgeOptions[3];
    
    statsItem = new ToggleItem(statsPanel, "Show stats");
    // The label is a placeholder until layoutPanels replaces this item's component with the real
    // overview, so toggling before then acts on the label.
    overviewItem = new ToggleItem(new JLabel("Birds Eye View goes here"),"Show overview for large graphs");
    thermometerItem = thermometerSource==null ? null : new ToggleItem(thermometerSource, "Show impact thermometer");
    
  }


  

  /**
   *  Populates the graph view component with the components in
   *  right order.
   *  
   *  Implementors of this class call this method when they have established what the 
   *  graph viewing component is
   *  
   */
  protected final void layoutPanels(
      com.miretra.widgets.graph.GraphComponent gc, 
      DataSource ds,
      Component overview,
      com.miretra.widgets.progress.ProgressIndicator progressIndicator)
  {
    // dashboard
    graphView.setCenter(gc.getViewComponent());
    graphView.addPanel(statsPanel, 4);
    graphView.addPanel(overview, 1);
    if (this.thermometerSource!=null) graphView.addPanel(this.thermometerSource, 2);
    
    // setup progress indicator
    ImageIcon ic = projectBrowser.getApplication().getIconRegistry().getIcon("anim_hourglass.gif").getImageIcon(false);
    progressIndicator.getLabel().setIcon(ic);
    progressIndicator.setDelay(200L);
    
    // actions
    actions.actionHandler.addDataSource(ds);
    actions.actionHandler.addAction(new com.miretra.widgets.graph.support.GraphOptionsAction(toolbarModel));
        
    // toolbar
    overviewItem.component =overview;
    // The cast throws when the overview does not implement ToolbarAware. The exception is ignored,
    // so such an overview gets no zoom toolbar.
    try{((ToolbarAware)overview).setToolbar(toolbar);}catch(Exception ex){}
  }
  
  /**
   * Gets the text to display as the graph's label: the title of the graph shown, or a message
   * when the graph is too big to display as a diagram (the one the windowlet gave, which its
   * graph windowlet words for its kind of graph, else TOO_BIG_MESSAGE)
   */
  protected final String getLabelText(ViewNode gv, GraphContext mc) {
    com.miretra.widgets.graph.GraphViewState dsm = (com.miretra.widgets.graph.GraphViewState)gv.getView();
    // A null layout problem means the diagram could be laid out, so the toolbar model's title is
    // shown instead of any message.
    if(dsm.getLayoutProblem() == null) return toolbarModel.getTitle();
    else return title != null ? title : TOO_BIG_MESSAGE;
  }
  
  /**
   * Passes a node event in the graph view on to the double-click handler.
   */
  protected final void onGraphEvent(GraphEvent e) {
    if(e instanceof NodeEvent && doubleClickableNode != null) {
      ViewNode node = ((NodeEvent)e).getNode();
      // Only nodes that map back to a model node reach the handler; a null lookup result ends the
      // event here.
      ModelNode nd = NodeLookup.toModelNode(node.getGraphNode());
      if(nd != null) doubleClickableNode.handleDoubleClick(nd);
    }    
  }

  // --------------------------------------------------------------------------------------
  // GraphView methods and helper methods
  
  @Override
  public final Component getComponent() { return graphPanel; }

  @Override
  public final ModelNode getSelectedClass() {
    return NodeLookup.toModelNode(getGraphComponent().getView().getSelectionModel().getPrimary());
  }
  
  @Override
  public final HiSelection getSelection() {

    com.miretra.seaview.browser.common.BasicHiSelection hs = new com.miretra.seaview.browser.common.BasicHiSelection();

    // Any exception while reading the selection is ignored. The caller then gets whatever was
    // added before it, possibly an empty selection, but never null.
    try {
      for(Object o : getGraphComponent().getView().getSelectionModel().getSelected())
        hs.add(o);

    } catch(Exception ex)  { }

    return hs;
  }
  
  @Override
  public final void addMenuItems(JMenu menu) {
    // Overview, stats, edge counts and thermometer form the first group; the three highlight
    // options follow the separator.
    menu.add(overviewItem.menuItem);
    menu.add(statsItem.menuItem);
    menu.add(edgeOptions[0].menuItem);
    if (this.thermometerItem!=null) menu.add(this.thermometerItem.menuItem);

    menu.addSeparator();
    for(int i=1;i<edgeOptions.length;i++)
      menu.add(edgeOptions[i].menuItem);
  }
  
  /**
   * Final and empty, so subclasses get no hook on model load. Actions are refreshed on reset, show
   * and decoration changes instead.
   */
  @Override
  public final void onModelLoaded(ModelContext mc) {

  }
  
  @Override
  public void onModelReset(ModelContext mc) { 
    updateActions(); 
  }
  
  @Override
  public final void onDecorationsChanged(ModelContext mc, ViewUpdate change) 
  { 
    // updateActions runs before the subclass reacts so that the compare flag is current. Any
    // exception from either call is logged and not passed back to the caller.
    try
    {
      updateActions();
      onSelectionChanged(change); 
    }
    catch(Exception ex){HeadwayLogger.logStackTrace(ex);}
  }
  
  /**
   * Updates the actions with various model-driven data.
   */
  private void updateActions() {
    // Comparing is on exactly when the browser has a compared snapshot. The feedback-edge item is
    // then greyed out, and it is enabled again once the comparison ends.
    this.toolbarModel.setComparing(
        projectBrowser.getComparedSnapshot()!=null);
    this.feedbackOption.menuItem.setEnabled(!this.toolbarModel.isComparing());
  }

  @Override
  public void onShow() {
    updateActions();
  }
  

  @Override
  public void saveState(Storage storage) {
    // The overview toggle is not stored; restoreState always turns it on.
    storage.putBoolean("show-stats", statsItem.isSelected());
    if (thermometerItem!=null) storage.putBoolean("show-thermometer", thermometerItem.isSelected());
    for(int i=0;i<edgeOptions.length;i++)
      storage.putBoolean(edgeOptions[i].getOptionKey(), edgeOptions[i].isSelected());
    actions.actionHandler.save(storage);

  }

  @Override
  public void restoreState(Storage storage) {
    // Every stored flag defaults to true, so an empty storage shows stats, thermometer, overview
    // and all four edge options.
    statsItem.setSelected(storage.getBoolean("show-stats", true));
    if (thermometerItem!=null) thermometerItem.setSelected(storage.getBoolean("show-thermometer", true));
    overviewItem.setSelected(true);
    for(int i=0;i<edgeOptions.length;i++)
      edgeOptions[i].setSelected(storage.getBoolean(edgeOptions[i].getOptionKey(), true));
    actions.actionHandler.restore(storage);
  }

  /**
   * Wraps one GraphOptions option as a menu item bound to the toolbar model. The option number
   * also indexes GraphOptions.OPTION_KEYS when state is saved or restored.
   */
  private class OptionItem extends OptionAction {

    final int option;
    final JMenuItem menuItem;
    
    OptionItem(int option, String label) {
      super(toolbarModel, option);
      this.option = option;
      menuItem = super.createMenuItem(null,label);
    }
    
    String getOptionKey() {
      return GraphOptions.OPTION_KEYS[option];
    }
    
  }
  /**
   * Links a toggle action and its check-box menu item to one component. The component is not final
   * because layoutPanels swaps in the overview.
   */
  private class ToggleItem extends ToggleListener {
    
    Component component;
    final ToggleAction action;
    final JCheckBoxMenuItem menuItem;
    
    ToggleItem(Component component, String label) {
      this.component = component;
      action = new ToggleAction(label);
      action.addToggleListener(this);
      menuItem = projectBrowser.getApplication().getMenuFactory().createCheckBoxItem(null, action);
    }
    
    @Override
    public void applyVisibility(Action action, boolean visible) {
      // Collapsible components are collapsed rather than hidden; others are shown or hidden
      // outright.
      if (component instanceof Collapsible) {
          ((Collapsible)component).setCollapsed(!visible);
      } else {
          component.setVisible(visible);  
      }
    }
    
  }

}
