package com.miretra.foundation.layering.ops;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewList;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayoutPass;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayoutAlgorithm;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.logging.HeadwayLogger;
import java.util.List;

/**
 * Expands a single cell, populating its child grid from the hierarchy view when it has not been
 * populated yet.
 */
public class ExpandOp extends ExpandCollapseOp {

  protected final LayoutAlgorithm primaryAlgorithm = new LayoutAlgorithm.Primary();
  protected final LayoutAlgorithm secondaryAlgorithm = new LayoutAlgorithm.Secondary();

  protected final LayoutSettings layoutSettings;

  private final CollabGraph graph;
  protected final RuntimeLayering layoutEngine;

  protected boolean layoutDone = false;
  private final boolean expandAll;

  public ExpandOp(RuntimeLayering layoutEngine, Cell cell, CollabGraph graph,
      LayoutSettings layoutSettings) {
    // Only the one given cell is passed up, so firstCell is always that cell.
    super(new Cell[] { cell });
    this.layoutEngine = layoutEngine;
    this.graph = graph;
    this.layoutSettings = layoutSettings;
    this.expandAll = false;
  }

  /**
   * Expands the first of the given cells in the runtime layering that holds it, all the way down
   * a chain of single children when <code>expandAll</code> is set. No graph is at hand, so
   * unpopulated cells are populated from their pattern's view alone.
   */
  public ExpandOp(List<Cell> cells, boolean expandAll) {
    super(cells);
    this.layoutEngine = model instanceof RuntimeLayering ? (RuntimeLayering) model : null;
    this.graph = null;
    this.layoutSettings = null;
    this.expandAll = expandAll;
  }

  @Override
  public String execute() {
    // Expand the first cell
    // The cast requires the cell to be a LayoutCell; any other Cell throws ClassCastException.
    expandFrom((LayoutCell) firstCell, shouldExpandAll());
    return null;
  }

  /**
   * Subclasses return true to keep descending while each level holds exactly one child.
   */
  protected boolean shouldExpandAll() {
    return expandAll;
  }

  @Override
  public LayeringModel getModel() {
    return layoutEngine;
  }

  /**
   * Creates a layout pass over the hierarchy of the model's container.
   */
  protected LayoutPass createLayout() {
    LayoutPass layout = new LayoutPass(layoutSettings);
    layout.setHierarchy(getModel().getContainer().getHierarchy());
    // Loose adding is switched on for every pass made here.
    layout.setLooseAdding(true);
    return layout;
  }

  /**
   * The pattern's own view wins. Otherwise the secondary algorithm is tried first, and the primary
   * only when it finds nothing. The result may be null.
   */
  protected HiViewObject getViewFor(LayoutCell lcell) {
    // Use the view of the cell's pattern, else the root (localRoot) found by the layout algorithms
    HiViewObject localRoot = null;
    if (lcell.getPattern() != null && lcell.getPattern().getView() != null)
      return lcell.getPattern().getView();
    else {

      HiViewList hivl_secondary = secondaryAlgorithm.findViews(graph, layoutEngine, lcell);
      if (hivl_secondary == null || hivl_secondary.size() == 0) {
        localRoot = primaryAlgorithm.findViews(graph, layoutEngine, lcell).getRoot();
      } else
        localRoot = hivl_secondary.getRoot();

    }
    return localRoot;
  }

  protected void expandFrom(LayoutCell cell, boolean expandAll) {

    // Set before any early return, so it reads true once expandFrom has been entered, even if
    // nothing changed.
    layoutDone = true;

    if (cell.isExpanded() && cell.hasChildren())
      return; // Cell is already expanded, and has children

    if (!cell.isPopulated()) {
      HiViewObject localRoot = getViewFor(cell);

      // Check if we should bother trying to expand further
      if (localRoot != null && !localRoot.isAggregate())
        return;

      // Also reached with a null localRoot: the cell is then shown and marked expanded, but no
      // children are added.
      cell.setHidden(false); // Don't hide
      cell.setExpanded(true); // Expand

      if (localRoot != null) {
        LayoutPass layout = createLayout();
        // Add complete tree under LocalRoot
        HiViewObject hinode_below_localRoot = layout.addTree(layout, localRoot);

        if (hinode_below_localRoot != null && hinode_below_localRoot.hasChildren()) {
          layout.populate(cell, cell.getChildGrid(), hinode_below_localRoot, 1);
        }

        // Recursion only follows a chain of single children; zero or several children stop it. A
        // child whose view exists but is not expandable is left alone.
        if (expandAll && cell.hasChildren()
            && cell.getChildGrid().listCells(false).size() == 1) {
          LayoutCell lcell = (LayoutCell) cell.getChildGrid().listCells(false).get(0);
          if (lcell.getPattern() == null || lcell.getPattern().getView() == null) {
            expandFrom(lcell, expandAll);
          } else if (lcell.getPattern().getView().isExpandable()) {
            expandFrom(lcell, expandAll);
          }
        }
      } else
        HeadwayLogger.info("Localroot is null");

    } else {
      // An already populated cell only gets the flag; no new layout pass is made.
      cell.setExpanded(true); // Expand
      if (expandAll && cell.hasChildren()
          && cell.getChildGrid().listCells(false).size() == 1)
        expandFrom((LayoutCell) cell.getChildGrid().listCells(false).get(0), expandAll);
    }
  }

}
