/*
 * Shows a graph's contents in a tabbed explorer with an Items table and a Dependencies table, both
 * built on one GraphContentModel. The configuration element's flat flag chooses between a plain
 * TabbedExplorer and a ScopeSelector that fills a "Scope" menu with radio items. navigated records
 * the origin node. A selection bounced from the Dependencies table then fires a navigation event
 * from that origin, carrying the dependency when exactly one row is selected. A popup provider
 * adds select-all, deselect-all and invert actions that work on whichever table opened the popup.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.Dependency;
import com.miretra.foundation.graph.EdgeSet;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.GraphScope;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BasicHiSelection;
import com.miretra.seaview.browser.common.GraphContentModel;
import com.miretra.seaview.browser.common.exclude.ExcludeMenuAction;
import com.miretra.seaview.browser.common.columns.DependencyColumn;
import com.miretra.seaview.browser.common.columns.DirectionColumn;
import com.miretra.seaview.browser.common.columns.ItemColumn;
import com.miretra.seaview.browser.common.columns.NewEdgeColumn;
import com.miretra.seaview.browser.common.columns.WeightColumn;
import com.miretra.seaview.browser.windowlets.MenuWindowlet;
import com.miretra.seaview.browser.windowlets.TableSelectionListener;
import com.miretra.util.xml.ElementReader;
import com.miretra.widgets.NodeUtils;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ActionSpec;
import com.miretra.widgets.explorer.ExplorerHost;
import com.miretra.widgets.explorer.panels.EdgeTablePanel;
import com.miretra.widgets.explorer.panels.ItemTablePanel;
import com.miretra.widgets.explorer.panels.TabbedExplorer;
import com.miretra.widgets.menus.StandardMenuProvider;
import com.miretra.widgets.popup.PopupContext;
import com.miretra.widgets.popup.PopupProvider;
import com.miretra.widgets.table.ObjectTable;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom2.Element;

public class GraphExplorerWindowlet extends MenuWindowlet {

  /**
   * Created once from the browser and shared by the explorer and both panels.
   */
  protected final ExplorerHost host;

  // shows the panels; scoped by a radio button menu unless flat
  protected final TabbedExplorer explorer;

  // model shared by the items and dependencies panels
  private final GraphContentModel contentModel;

  // read from the configuration element
  protected final boolean flat;

  // origin node of the last navigation
  private ModelNode origin;
  
  /**
   * Null when flat; otherwise the menu and group that every ScopeMenuItem adds itself to.
   */
  private final JMenu scopeMenu;
  private final ButtonGroup scopeGroup;

  /**
   * <p/>
   * Constructor for GraphExplorerWindowlet.
   * </p>
   *
   * @param browser a {@link com.miretra.seaview.browser.RegionalController} object.
   * @param element   a {@link org.jdom.Element} object.
   */
  public GraphExplorerWindowlet(RegionalController browser, Element element) {
    super(browser, element);

    host = ExplorerHost.create(browser);

    // Defaults to false when the element has no flat attribute, giving the scoped explorer.
    flat = new ElementReader(element).getBoolean("flat", false);
    if (flat) {
      scopeMenu = null;
      scopeGroup = null;
      explorer = new TabbedExplorer(host, false);
    } else {
      scopeMenu = createMenu("Scope");
      scopeGroup = new ButtonGroup();
      // The menu and group must be assigned first, because ScopeSelector's field initializer and
      // constructor add and select the "Entire graph" item in them.
      explorer = new ScopeSelector();
    }
    // Must be assigned before the panels below are built, since their columns are given
    // contentModel.
    contentModel = new GraphContentModel(browser, flat, false);

    // two list panels

    explorer.addPanel(new ItemsPanel(), "Items");
    explorer.addPanel(new DependenciesPanel(), "Dependencies");
    

    // Any tab switch calls clear(), so a selection made in one panel does not carry over to the
    // other.
    explorer.getTabbedPane().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        clear();
      }
    });

    providers.addProvider(new StandardMenuProvider());
    providers.addProvider(new PopupMenuProvider());
    providers.addProvider(new ExcludeMenuAction(browser));
  }

  /** {@inheritDoc} */
  public String getDefaultTitle() {
    return "Graph contents";
  }

  /** {@inheritDoc} */
  public Component getContent() {
    return explorer.getComponent();
  }

  /** {@inheritDoc} */
  @Override
  protected void onSelectionAdded(ModelContext mc) {
  }

  /** {@inheritDoc} */
  @Override
  protected void onSelectionCleared(ModelContext mc) {

    // forget the navigation origin
    origin = null;

    // Passes the now-null origin on so the content model drops the one it held.
    contentModel.setOrigin(origin);

  }

  /** {@inheritDoc} */
  public void navigated(NavigationEvent e) {

    // Only in flat mode with a GraphNode item does the origin come from that node, and only then
    // is the content model told. Otherwise only the primary node is stored for later navigation.
    if (flat && e.getItem() instanceof GraphNode) {
      origin = ((GraphNode) e.getItem()).getModelNode();
      contentModel.setOrigin(origin);
    } else {
      origin = e.getPrimaryNode();
    }

  }

  /*--- codeselectorlike methods ---*/

  /** {@inheritDoc} */
  public ModelNode getSingleSelectedNode() {
    // Takes the first object of the active panel's selection and turns it into a model node.
    return NodeUtils.toNode(
            explorer.getActivePanel().getSelection().getFirst());
  }

  /** {@inheritDoc} */
  @Override
  public HiSelection getHiSelection() {
    return new BasicHiSelection(
            explorer.getView().getSelectionState().getNodes());
  }

  /*--- popup menu ---*/

  /**
   * <p>PopupMenuProvider class.</p>
   */
  public class PopupMenuProvider implements PopupProvider {

    /**
     * Each popup reuses one instance of each action. populateMenu rebinds rows every time, so an
     * action always works on the table of the latest popup.
     */
    private final ScopedSelectionAction actions[] =
            new ScopedSelectionAction[]{
                    new SelectAllAction(),
                    new DeselectAllAction(),
                    new InvertSelectionAction()
            };

    PopupMenuProvider() {
    }

    /** {@inheritDoc} */
    public void populateMenu(JPopupMenu menu, PopupContext mc) {

      for (int i = 0; i < actions.length; i++) {
        // Assumes the popup's invoker is the ObjectTable the actions should scan.
        actions[i].rows = (ObjectTable) mc.getInvoker();
        menu.add(actions[i].createMenuItem());
      }

    }

  }

  /*--- selection action classes ---*/

  private abstract class ScopedSelectionAction extends ActionHandler {

    ObjectTable rows;

    ScopedSelectionAction(ActionSpec action) {
      super(action);
    }

    protected abstract boolean matches(GraphEdge ga);

    /** {@inheritDoc} */
    @Override
    public void perform(Action action) {
      // Collects the rows that match into a new EdgeSet and replaces the view's selection with it.
      // For deselect that set is empty, so the selection is cleared. Any exception is logged as
      // non-critical and the selection is left as it was.
      try {
        EdgeSet selected = new EdgeSet();
        for (int i = 0; i < rows.getRowCount(); i++) {
          GraphEdge ga = (GraphEdge) rows.getRowObject(i);
          if (matches(ga)) {
            selected.add(ga);
          }
        }
        explorer.getView().getSelectionManager().select(null, selected);
      } catch (Exception ex) {
        HeadwayLogger.info("Non-critical error in graph explorer windowlet popup selection handler. Stacktrace follows");
        HeadwayLogger.logStackTrace(ex);
      }
    }

  }

  private class SelectAllAction extends ScopedSelectionAction {

    SelectAllAction() {
      super(new ActionSpec("Select all"));
    }

    @Override
    protected boolean matches(GraphEdge ga) {
      return true;
    }

  }

  private class DeselectAllAction extends ScopedSelectionAction {

    DeselectAllAction() {
      super(new ActionSpec("Deselect all"));
    }

    @Override
    protected boolean matches(GraphEdge ga) {
      return false;
    }

  }

  private class InvertSelectionAction extends ScopedSelectionAction {

    InvertSelectionAction() {
      super(new ActionSpec("Invert selection"));
    }

    @Override
    protected boolean matches(GraphEdge ga) {
      // Finds the edge's own row by identity and returns the opposite of its selected state. With
      // rows 0 and 2 of three selected, only row 1 ends up selected. Each call scans the rows, so
      // perform does rows × rows checks.
      for (int i = 0; i < rows.getRowCount(); i++) {
        if (rows.getRowObject(i) == ga) {
          return !rows.isRowSelected(i);
        }
      }
      return false;
    }

  }

  /*--- panels ---*/

  private class ItemsPanel extends ItemTablePanel {

    ItemsPanel() {
      super(host, false);

      // A single item column, read from the shared content model.
      tableModel.addColumn(new ItemColumn(contentModel));

      table.setModel(tableModel);

      table.getSelectionModel().addListSelectionListener(
              new TableSelectionListener(GraphExplorerWindowlet.this, true));

      providers.install(table);

    }

  }

  private class DependenciesPanel extends EdgeTablePanel {

    DependenciesPanel() {
      super(host, false);

      // Two DirectionColumns on the shared model, with 0 and 1, sit on either side of the
      // dependency column, followed by weight, kind and new-edge columns.
      tableModel.addColumn(new DirectionColumn(contentModel, (byte) 0));
      tableModel.addColumn(new DependencyColumn(browser));
      tableModel.addColumn(new DirectionColumn(contentModel, (byte) 1));
      tableModel.addColumn(new WeightColumn(browser));
      tableModel.addColumn(new EdgeTablePanel.KindColumn());
      tableModel.addColumn(new NewEdgeColumn(browser));

      table.setModel(tableModel);

      table.getSelectionModel().addListSelectionListener(
              new TableSelectionListener(GraphExplorerWindowlet.this, true));

      providers.install(table);

    }

    @Override
    public void eventBounced(Object event) {

      // The inherited handling runs first, then the navigation event below is fired.
      super.eventBounced(event);

      // A breakout is sent only when exactly one row is selected. Zero or several rows send a null
      // dependency.
      int rows[] = table.getSelectedRows();
      Dependency breakout =
              (rows.length == 1 ? ((Dependency) tableModel.getObjectAt(rows[0])) : null);

      // origin is set by navigated and cleared when the selection is cleared. Without it, the
      // bounce is logged and no event is fired.
      if (origin != null) {

        desktop.fireNavigation(new NavigationEvent(
                GraphExplorerWindowlet.this, origin, null, breakout, false));

      } else {
        HeadwayLogger.info("GraphExplorerWindowlet can't fire navigated cos there is no origin");
      }

    }

  }

  /*--- scope chooser ---*/

  private class ScopeSelector extends TabbedExplorer {

    /**
     * Built before any other scope item, so it is menu entry 0 and survives clearScopeItems. Its
     * null scope means the entire graph.
     */
    private final ScopeMenuItem entireGraphItem = new ScopeMenuItem(null);

    ScopeSelector() {

      super(host, false);

      selectDefaultScope();

    }

    /** {@inheritDoc} */
    @Override
    protected void refreshItems() {
    }

    /** {@inheritDoc} */
    @Override
    protected void clearScopeItems() {
      // Removes every entry after index 0 from both the menu and the radio group, keeping only
      // "Entire graph".
      while (scopeMenu.getMenuComponentCount() > 1) {
        AbstractButton jmi = (AbstractButton) scopeMenu.getMenuComponent(1);
        scopeMenu.remove(jmi);
        scopeGroup.remove(jmi);
      }
    }

    /** {@inheritDoc} */
    @Override
    protected void getTitle() {
    }

    /** {@inheritDoc} */
    @Override
    protected void addScopeItem(GraphScope mod) {
      // The new item adds itself to the menu and the group in its constructor, so no reference is
      // kept.
      new ScopeMenuItem(mod);
    }

    /** {@inheritDoc} */
    @Override
    protected void selectDefaultScope() {
      // Marks the "Entire graph" radio item and applies the null scope, which also resets the
      // title.
      scopeGroup.setSelected(entireGraphItem.menuItem.getModel(), true);
      setScope(null);
    }

    /** {@inheritDoc} */
    @Override
    protected void setScope(GraphScope mod) {
      // The title becomes "Graph contents" for the whole graph, or "Graph contents: " followed by
      // the scope's text for a chosen scope.
      super.setScope(mod);
      if (mod == null)
        GraphExplorerWindowlet.this.setTitle(getDefaultTitle());
      else
        GraphExplorerWindowlet.this.setTitle(getDefaultTitle() + ": " + mod);
    }

    /*--- menu item ---*/

    private class ScopeMenuItem extends AbstractAction {

      final GraphScope scope;
      final JRadioButtonMenuItem menuItem;

      ScopeMenuItem(GraphScope scope) {
        // The label is "Entire graph" for a null scope, otherwise the scope's toString.
        super(scope == null ? "Entire graph" : scope.toString());
        this.scope = scope;
        menuItem = new JRadioButtonMenuItem(this);
        scopeMenu.add(menuItem);
        scopeGroup.add(menuItem);
      }

      /**
       * Choosing the radio item applies its scope through ScopeSelector.setScope, which also
       * updates the window title.
       */
      public void actionPerformed(ActionEvent aae) {
        setScope(scope);
      }

    }

  }

}
