/*
 * Shows a diagram's contents in three tabbed tables of type e (cells, dependencies, violations)
 * that share one page model. navigated fills them from the layering of a selection of type c and
 * highlights that selection's elements in all three tables. A tab switch or a row-selection change
 * posts a b event through case_ carrying the selected viewer's objects. The updating flag keeps
 * programmatic row selection from being posted back as user selection.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.c.q;
import com.miretra.foundation.layering.h;
import com.miretra.foundation.layering.runtime.l;
import com.miretra.foundation.layering.runtime.m;
import com.miretra.seaview.browser.aa;
import com.miretra.seaview.browser.ae;
import com.miretra.seaview.browser.common.c_2;
import com.miretra.seaview.browser.windowlets.n;
import com.miretra.seaview.pages.i;
import com.miretra.widgets.k_2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Explores the contents of a diagram: its cells, dependencies and violations.
 */
public class CodemapDiagramExplorerWindowlet extends n implements k_2.b, ListSelectionListener {
  protected com.miretra.foundation.layering.f currentLayering;

  /**
   * Kept parallel to tabs: add appends to both in the same order, so getSelectedViewer can use the
   * tab index directly.
   */
  protected final List viewers;

  protected final JTabbedPane tabs;

  private i pageModel = new i(byte_.j().gU(),
                    byte_.n().do_(),
                    true);

  /**
   * True only while selectRows changes table selection, so valueChanged ignores the events that
   * causes.
   */
  private boolean updating;

  private final k_2 throttle;

  private final e cellsViewer;
  private final e dependenciesViewer;
  private final e violationsViewer;

  public CodemapDiagramExplorerWindowlet(ae viewer, Element windowletSettings) {
    super(viewer, windowletSettings);

    currentLayering = null;
    viewers = new ArrayList();
    tabs = new JTabbedPane();
    updating = false;

    cellsViewer = new e(case_, pageModel, false, this);
    dependenciesViewer = new e(case_, pageModel, true, this);
    violationsViewer = new e(case_, pageModel, true, this);

    // This order fixes tab indexes 0, 1 and 2 and the matching positions in viewers.
    add(cellsViewer, "Cells");
    add(dependenciesViewer, "Dependencies");
    add(violationsViewer, "Violations");

    throttle = new k_2(200);
    // On a tab switch, posts the newly selected viewer's objects with the tabs pane as the event
    // source.
    tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        CodemapDiagramExplorerWindowlet.this.byte_();
        CodemapDiagramExplorerWindowlet.this.case_.a(new b(tabs, currentLayering,
          a(getSelectedViewer().a())));
      }


    });
  }

  public String getDefaultTitle() {
    return "Diagram contents";
    
  }

  public Component getContent() {

    return tabs;
  }

  protected void for__2(q dic) {
    // TODO figure out where to get page model now: is this necessary anymore?
  }

  protected void do__2(q g) {
    clearViewers();
  }

  /**
   * Events this windowlet posted are ignored. A selection that is not a c only refreshes
   * highlights, and only when it is an f. A c reloads all three viewers from its layering, or
   * clears them when the layering is null.
   */
  public void navigated(aa sel) {
    if (sel.getSource() == this)
      return;

    if (sel == null || !(sel instanceof c)) {
      if (sel instanceof f)
        showHighlights(((f) sel).d());

      return;
    }

    c diag_sel = (c) sel;

    currentLayering = diag_sel.goto_();
    if (currentLayering != null) {
      cellsViewer.a(currentLayering.new_(true, true));
      List dependencies = new ArrayList();
      List violations = new ArrayList();

      // Example: if jj() returns one m, one l and some other type, dependencies gets two entries,
      // violations gets one, and the other type is left out of both.
      List layerables = currentLayering.jj();
      if (layerables != null)
        for (com.miretra.foundation.layering.b lerable : (List<com.miretra.foundation.layering.b>)layerables)
          if (lerable instanceof m) {
            dependencies.add(lerable);

          } else if (lerable instanceof l) {
            dependencies.add(lerable);
            violations.add(lerable);
          }

      dependenciesViewer.a(dependencies);
      violationsViewer.a(violations);

      // Runs after the three lists are loaded so that selectRows can find the matching rows.
      showHighlights(diag_sel.d());

    } else
      clearViewers();

  }

  private void showHighlights(h[] elems) {
    /* select in all tabbed panes */
    selectRows(cellsViewer, elems);
    selectRows(dependenciesViewer, elems);
    selectRows(violationsViewer, elems);
  }

  private void clearViewers() {
    cellsViewer.a((List)null);
    dependenciesViewer.a((List)null);
    violationsViewer.a((List)null);

    currentLayering = null;
  }

  public final e getSelectedViewer() {
    return (e) viewers.get(tabs.getSelectedIndex());

  }

  /**
   * Registers this windowlet on the table's selection model, so each of the tables feeds
   * valueChanged.
   */
  public final void add(e tab, String tabName) {
    viewers.add(tab);

    tabs.add(tab.for_(), tabName);
    tab.int_().getSelectionModel().addListSelectionListener(this);
  }

  /**
   * Returns null when the selected viewer currently holds no list.
   */
  public com.miretra.seaview.browser.f getHiSelection() {
    c_2 cs = null;

    List l = getSelectedViewer().a();
    if (l != null)
      cs = new c_2(l);

    return cs;
  }

  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource() == this)
      return;

    if (updating)
      return;

    // The event's source is this windowlet, so navigated drops it if it comes back.
    case_.a(new b(this, currentLayering, a(getSelectedViewer().a())));
  }

  public void eventBounced(Object event) {

  }

  /**
   * Never returns null: a null or empty list gives a zero-length array, and a list of 3 gives an
   * array of length 3.
   */
  private h[] a(List objs) {
    h[] elems;
    if (objs != null && !objs.isEmpty()) {
      elems = new h[objs.size()];
      objs.toArray(elems);

    } else
      elems = new h[0];

    return elems;
  }

  /**
   * Matching is by identity against each row's if__2 object and scans every row for each element.
   * The scroll target is the first match found, not the lowest row: for elems [x, y] with x at row
   * 5 and y at row 2, it scrolls to row 5.
   */
  private void selectRows(e viewer, h[] elems) {
    updating = true;

    viewer.int_().getSelectionModel().clearSelection();

    int first_row = -1;
    for (int i = 0; elems != null && i < elems.length; i++) {
      h elem = elems[i];

      for (int row = 0; row < viewer.if_().getRowCount(); row++) {

        if (elem == viewer.if_().if__2(row)) {
          viewer.int_().getSelectionModel().addSelectionInterval(row, row);

          if (first_row == -1)
            first_row = row;
        }
      }
    }

    if (first_row >= 0)
      viewer.int_().scrollRectToVisible(viewer.int_().getCellRect(first_row, 0, true));

    viewer.int_().repaint();

    updating = false;
  }
}
