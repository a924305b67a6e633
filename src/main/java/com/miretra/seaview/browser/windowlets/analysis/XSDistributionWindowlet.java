/*
 * Shows a sortable name-and-XS table of the items under the browser's current focus, kept in step
 * with browser navigation. Incoming navigation events fill the model in navigationChanged, while
 * user selection and double-clicks go back out as navigation broadcasts. The updating flag stops
 * the table's own programmatic selection from being broadcast again. Through the NodeSetOps
 * methods, merge stamps the current MetricScope onto outgoing events and rebuilds the XS column
 * when a scope-only event arrives, and remove steps one level up. The model is built lazily, so
 * methods that read it assume a navigation event or scope change has already come in.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.MetricScope;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.BrowserView;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.common.columns.DefaultXSColumn;
import com.miretra.seaview.browser.common.columns.ItemTableModel;
import com.miretra.seaview.browser.common.columns.NameColumn;
import com.miretra.seaview.browser.common.columns.ScopeXSColumn;
import com.miretra.seaview.browser.interaces.NodeSetOps;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.SelectionRefresher;
import com.miretra.seaview.exposure.ExposedItem;
import com.miretra.seaview.exposure.ExposedItems;
import com.miretra.util.CompareUtil;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom2.Element;

/**
 * <p>Implementation of a table which shows the distribution of XS
 * items inside any top-level model object, such as a package.
 *
 */
public class XSDistributionWindowlet extends AbstractWindowlet implements NodeSetOps, ListSelectionListener {

  private final WidgetTable table;
  private final JScrollPane scrollPane;
  private final BoundActionHandler rootAction;
  /**
   * Null until the first navigation event or scope change calls buildModel; replaced whole when
   * the scope changes.
   */
  private ItemTableModel model = null;
  /**
   * Picks the XS column buildModel creates and is attached as the supplement of events passing
   * through merge; null means the default XS column.
   */
  private MetricScope scope = null;
  /**
   * True only while navigationChanged repopulates the table, so valueChanged ignores the selection
   * events that repopulation causes.
   */
  private boolean updating = false;

  public XSDistributionWindowlet(RegionalController controller, Element settings) {

    super(controller, settings);

    table = new WidgetTable(true);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.scrollPane = table.createScrollPane();

//    add the navigation buttons to the toolbar
    toolBar.add(browserController.getFactories().getButtonFactory().createButton(controller.upAction));
    rootAction = new RootAction();
    toolBar.add(browserController.getFactories().getButtonFactory().createButton(rootAction.getAction()));

//    display tooltip text for the table cells under the mouse
    ToolTipManager.sharedInstance().registerComponent(table);

    table.getSelectionModel().addListSelectionListener(this);

//    double-click for quick nav
    table.addMouseListener(new DoubleClickHandler());

// Finally, register the table and its actions
    table.getSelectionModel().addListSelectionListener(new SelectionRefresher(this, true));
    actionRegistry.register(table);
    actionRegistry.register(new ProjectExcludeAction(controller, this));

  }

  @Override
  public Component getContentComponent() {
    return scrollPane;
  }

  @Override
  public String getTitle() {
    return "Drilldown";
  }

  /**
   * Exposes the item currently selected
   *
   */
  @Override
  public ExposedItem getExposedItem() {
    return ExposedItems.forItem(getSelectedItem());
  }

  @Override
  protected void onHiViewOpened(HiViewContext hc) {
    // Opening a context navigates to its root, so the table shows it at once.
    regionalController.broadcastNavigation(new BrowserEvent(hc, hc.getRoot()));
  }

  @Override
  protected void onHiViewClosed(HiViewContext hc) {
    if (model != null) {
      model.clear();
    }
  }

  @Override
  public void navigationChanged(BrowserEvent e) {

    // Events this windowlet broadcast itself are skipped; valueChanged broadcasts with this as
    // source, so the user's own selection does not reload the rows.
    if (e.getSource() == this) {
      return;
    }

    updating = true;
    try {
//    extract the items we need to display
      List items = new ArrayList();
      // A top-level focus with no selection shows just that focus, and with a selection shows its
      // children. For a lower focus, selecting the focus itself shows it among its siblings (the
      // parent's children); any other selection shows the focus's children.
      if (e.getFocus().isTopLevel()) {
        if (e.getSelection() == null) {
          items.add(e.getFocus());
        }
        else {
          items.addAll(e.getFocus().getChildren());
        }
      }
      else {
        if (e.getSelection() == e.getFocus()) {
          items.addAll(e.getFocus().getParent().getChildren());
        }
        else {
          items.addAll(e.getFocus().getChildren());
        }
      }

//    first build the model if necessary
      if (model == null) {
        buildModel();
      }

      model.setItems(items);

//    make sure we're showing selection
      if (e.getSelection() != null) {
        for (int i = 0; i < model.getRowCount(); i++) {
          if (CompareUtil.areEqual(model.getRowValue(i), e.getSelection())) {
            table.getSelectionModel().setSelectionInterval(i, i);
            return;
          }
        }

      }

    } catch (Exception e1) {
      // Any failure is logged and swallowed, so a bad event does not propagate to the controller.
      HeadwayLogger.logStackTrace(e1);
    }
    finally {
      updating = false;
    }

  }

  /**
   * Each call replaces the table model, dropping the current rows; merge calls it again when a new
   * scope arrives. Column 1 is the XS column that getSelectionText reads.
   */
  private void buildModel() {

    model = new ItemTableModel();

//    name column
    model.addColumn(new NameColumn(new NodeTextRenderer(browserController, false, true)));

//    xs scope metric
    if (scope == null) {
      model.addColumn(new DefaultXSColumn());
    }
    else {
      model.addColumn(new ScopeXSColumn(scope));
    }

    model.setSortDescending(true);
    table.setModel(model);

//    register for mouse-over of headers
    ToolTipManager.sharedInstance().registerComponent(table.getTableHeader());

  }

  /**
   * If row 0 is top-level the table shows that item alone, so it is the root; otherwise the rows
   * are children and their parent is returned. Null when there are no rows.
   */
  public HiViewObject getRootItem() {

//    the first item may be top-level or "show-contents" set
    if (model.getRowCount() > 0) {
      HiViewObject item = model.getNode(0);
      if (item.isTopLevel()) {// it's top-level
        return item;
      }
      else {// it's shows-contents
        return item.getParent();
      }
    }

    return null;

  }

  public HiViewObject getSelectedItem() {
    try {
      // getSelectedRow is -1 with nothing selected; any exception from the lookup becomes null,
      // which callers treat as no selection.
      return model.getNode(table.getSelectedRow());
    } catch (Exception e) {
      return null;
    }
  }

  public HiViewObject getSelectedOrRootItem() {
    HiViewObject hvo = getSelectedItem();
    return hvo != null ? hvo : getRootItem();
  }

  public HiViewObject getItemAt(MouseEvent e) {
    try {
      // Maps the y-coordinate to a row by plain division, e.g. y = 45 with row height 16 gives row
      // 2, which holds while all rows share the table's row height. Out-of-range rows fall into
      // the catch and give null.
      int row = e.getY() / table.getRowHeight();
      return model.getNode(row);
    } catch (Exception e1) {
      return null;
    }
  }

  @Override
  public String getSelectionText() {
    StringBuffer sb = new StringBuffer();
    try {
      if (table.getSelectedRow() != -1) {
        sb.append(getSelectedItem().getDisplayName(false));
        sb.append(" ");
        // Column 1 is the XS column, so the text reads as the name followed by its XS value; any
        // exception leaves partial or empty text.
        String rating = table.getCellText(table.getSelectedRow(), 1);
        sb.append(rating);
      }
    } catch (Exception e) {
//      ignore
    }

    return sb.toString();

  }

  //ListSelectionListener

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips repopulation and mid-drag changes; with nothing selected the root item is broadcast
    // instead, so the browser still gets a focus.
    if (!updating && !e.getValueIsAdjusting()) {
      broadcastSelection(getSelectedOrRootItem(), this);
      refreshActions();
      notifySelection(getSelectedItem());
    }
  }

  /**
   * Allows double-clicking on a package item to drill into it fast
   */
  private class DoubleClickHandler extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent e) {

      if (e.getClickCount() == 2) {

        HiViewObject item = getItemAt(e);

        if (item != null && item.getChildCount() > 0) {
          // The handler, not the windowlet, is the source, so navigationChanged here does not skip
          // it; traced through its cases, the table then lists the item's children whether or not
          // the item is top-level.
          broadcastSelection(item, this);
        }
      }
    }

  }

  private void broadcastSelection(HiViewObject item, Object source) {

    HiViewObject code = item;
    if (item != null) {
      // Only a top-level item is also passed as the selection; for any other item the selection
      // stays null.
      HiViewObject tl = item.isTopLevel() ? item : null;

      regionalController.broadcastNavigation(new BrowserEvent(source, code, tl, null));
    }

  }

  private class RootAction extends BoundActionHandler {

    RootAction() {
      super(browserController.getFactories().getActionFactory().createAction("Go up to root", "home.gif"));
      // Starts disabled; contains enables it once the rows are some item's children rather than a
      // top-level item itself.
      setEnabled2(false);
    }

    @Override
    public void perform(Action action) {
      // Does nothing before a context is open; otherwise navigates to its root with no selection.
      if (getHiViewContext() != null) {
        regionalController.broadcastNavigation(new BrowserEvent(regionalController, getHiViewContext().getRoot(), null, null));
      }
    }

  }

  @Override
  public BrowserEvent resolve(HiViewContext e, BrowserView thisV) {

    // Defaults to the context root and switches to the saved view's focus only when that focus is
    // drillable.
    HiViewObject hvo = e.getRoot();

    if (thisV != null) {
      BrowserEvent be = thisV.toEvent(e);
      if (isDrillable(be.getFocus())) {
        hvo = be.getFocus();
      }
    }

    // A fresh Object as source never equals this windowlet, so navigationChanged will handle the
    // resolved event.
    return new BrowserEvent(new Object(), hvo);

  }

  /**
   * An item can be drilled into only if it is expandable, has children, and carries a name.
   */
  private boolean isDrillable(HiViewObject item) {

    if (item == null) {
      return false;
    }
    else if (item.isExpandable() && item.getChildCount() != 0) {

      // An item with an empty name is refused even when it is expandable and has children.
      if (item.getName().isEmpty()) {
        return false;
      }
    }
    else {
      return false;
    }

    return true;

  }

  @Override
  public BrowserEvent merge(BrowserEvent e1, BrowserEvent e2) {

    // A focus-less event whose supplement is a MetricScope is a scope change: the scope is stored,
    // the table rebuilt with a ScopeXSColumn, ScopeUpdateTask started on a new thread if a context
    // exists, and null returned so nothing is broadcast. Any other focus-less event is replaced by
    // the controller's current event.
    if (e1.getFocus() == null) {

      if (e1.getSupplement() instanceof MetricScope) {

        scope = (MetricScope) e1.getSupplement();
        buildModel();

        if (regionalController.getContext() != null) {
          new Thread(new ScopeUpdateTask(regionalController, scope, regionalController.getContext(), regionalController.getCurrentEvent())).start();
        }

        return null;

      }
      else {

        return regionalController.getCurrentEvent();

      }

    }

    if (e1.getSupplement() != null) {
      // An existing supplement is only logged; the returned event replaces it with this
      // windowlet's scope.
      HeadwayLogger.info("Unexpected state in XSDistributionWindowlet: proposed broadcast event already has supplements!");
    }

    return new BrowserEvent(e1.getSource(), e1.getFocus(), e1.getSelection(), scope);

  }

  @Override
  public BrowserEvent intersect(BrowserEvent e1, BrowserEvent e2) {
    return null;
  }

  @Override
  public boolean contains(BrowserEvent e) {
    // contains only recomputes whether the root action is enabled and never navigates; remove
    // passes false and navigates one level up.
    return updateNavigation(true);
  }

  @Override
  public void remove(BrowserEvent e) {
    updateNavigation(false);
  }

  private boolean updateNavigation(boolean refresh) {

    boolean enabled = goToFirstChild(refresh);
    if (refresh) {
      rootAction.setEnabled2(enabled);
    }

    return enabled;

  }

  /**
   * The result is true when row 0 is not top-level, meaning the rows are an item's children. With
   * refresh false it also navigates up: a top-level parent of those rows becomes the focus with no
   * selection; otherwise the grandparent becomes the focus with the parent selected, which
   * navigationChanged shows as the grandparent's children with the parent's row selected.
   */
  private boolean goToFirstChild(boolean refresh) {

    boolean enabled = false;

    if (model.getRowCount() > 0) {

      HiViewObject item = model.getNode(0);

      if (item.isTopLevel()) {
        enabled = false;
      }
      else {// it's shows-contents
        enabled = true;
        if (!refresh) {
          if (item.getParent().isTopLevel()) {
            regionalController.broadcastNavigation(new BrowserEvent(regionalController, item.getParent(), null, null));
          }
          else {
            regionalController.broadcastNavigation(new BrowserEvent(regionalController, item.getParent().getParent(), item.getParent(), null));
          }
        }
      }

    }

    return enabled;

  }

  @Override
  public boolean add2(BrowserEvent e) {
    return false;
  }

  @Override
  public BrowserView getView() {
    HiViewObject hvo = getRootItem();
    // Null when the table is empty, since there is then no root to restore.
    return hvo == null ? null : new BrowserView(new BrowserEvent(new Object(), hvo));
  }

}
