/*
 * Picks out the graph nodes of a dependency view that belong to a chosen association scope
 * relative to a selected runtime element. The base collectItems walks every node of the graph and
 * resolves it to a runtime element through the given model. It keeps the node's ViewNode payload
 * whenever the subclass's matches test accepts the resolved candidate paired with the selected
 * element. Subclasses supply that test plus the title, hint and description text for the scope.
 * One scope replaces the walk entirely so it can look across every model of the system.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.dependency.EdgeInfo;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeIterator;

/**
 * Abstracts the scope of a search for item associations.
 */
public abstract class AssociationScope {

  /**
   * The first argument receives the element resolved from a graph node, which may be null, and the
   * second receives the element passed to collectItems, which may also be null.
   */
  public abstract boolean matches(RuntimeElement curSelection, RuntimeElement origin);

  public abstract String getTitle();

  public abstract String getHint();

  public abstract String describe(RuntimeElement selection);

  /**
   * A null hint means the scope has none; the three unassociated and excluded scopes below all
   * return null.
   */
  public final boolean hasHint() {
    return getHint() != null;
  }

  /**
   * Returns true if this scope includes "unassociated" items; false otherwise.
   * @return true if this scope includes "unassociated" items
   */
  public boolean includesUnassociated() { return false; }

  /**
   * The result holds each matching node's data in the graph's iteration order, and an empty graph
   * yields an empty EdgeInfo.
   */
  public EdgeInfo collectItems(Graph ug, RuntimeModel runtime, RuntimeElement element) {
    EdgeInfo res = new EdgeInfo();
    
    for (NodeIterator iter = ug.nodes(); iter.hasNext();) {
      GraphNode gn = iter.next();

      RuntimeElement candidate = runtime.resolveElement(gn);
      if (matches(candidate, element)) {
        // Every accepted node's data must be a ViewNode, otherwise the cast throws
        // ClassCastException.
        res.add((ViewNode) gn.data);
      }
    }

    return res;
  }


  public static class DirectScope extends AssociationScope {

    @Override
    public String getTitle() {
      return "Items directly associated with the selected cell";
    }

    @Override
    public String getHint() {
      return "<html>Select a cell in an architecture diagram to view its directly associated code-base items.";
    }

    @Override
    public boolean matches(RuntimeElement curSelection, RuntimeElement loopEl) {
      // Identity comparison: the candidate must be the very selected element, and a null selection
      // matches nothing, so nothing is collected without a selection.
      return loopEl != null && loopEl == curSelection;
    }

    @Override
    public String describe(RuntimeElement element) {
      // A null element gives the generic wording, so callers may describe the scope before
      // anything is selected.
      return element == null ? "Directly associated items (this diagram)" :
              "Items directly associated with '" + element.getLabel() + "' (this diagram)";
    }

  }

  public static class IndirectScope extends AssociationScope {

    @Override
    public String getTitle() {
      return "Items indirectly associated with the selected cell";
    }

    @Override
    public String getHint() {
      return "<html>Select a cell in an architecture diagram to view its indirectly associated code-base items.";
    }

    @Override
    public boolean matches(RuntimeElement curSelection, RuntimeElement loopEl) {
      // Accepts the selected element itself and any candidate whose isWithin reports it lies
      // within the selection; nodes that resolve to no element never match.
      return loopEl != null && curSelection != null && (loopEl == curSelection || curSelection.isWithin(loopEl));
    }

    @Override
    public String describe(RuntimeElement element) {
      return element == null ? "Indirectly associated items (this diagram)" :
              "Items indirectly associated with '" + element.getLabel() + "' (this diagram)";
    }

  }

  public static class UnassociatedAllScope extends AssociationScope {

    @Override
    public String getTitle() {
      return "Items not associated with a cell in any diagram";
    }

    @Override
    public String getHint() {
      return null;
    }

    /**
     * Ignores the element argument and the matches test, and is final so subclasses cannot fall
     * back to the base walk.
     */
    @Override
    public final EdgeInfo collectItems(Graph ug, RuntimeModel runtime, RuntimeElement element) {
      EdgeInfo res = new EdgeInfo();

      for (NodeIterator iter = ug.nodes(); iter.hasNext();) {
        GraphNode gn = iter.next();

        boolean assoc = false;
        // The loop stops at the first model that resolves the node, so a node counts as associated
        // if any model of the system claims it; with zero models every node is collected.
        for (int mm = 0; !assoc && mm < runtime.getSystem().getModelCount(); mm++) {
          RuntimeModel nextRuntime = runtime.getSystem().getModelAt(mm);
          RuntimeElement candidate = nextRuntime.resolveElement(gn);
          if (candidate != null)
            assoc = true;
        }

        if (!assoc)
          res.add((ViewNode) gn.data);
      }

      return res;
    }

    @Override
    public boolean matches(RuntimeElement curSelection, RuntimeElement loopEl) {
      // not used, as collectItems is overridden
      return false;
    }

    @Override
    public boolean includesUnassociated() { return true; }

    @Override
    public String describe(RuntimeElement element) {
      return "Unassociated items (all diagrams)";
    }

  }

  public static class UnassociatedDiagramScope extends AssociationScope {

    @Override
    public String getTitle() {
      return "Items not associated with any cells in this diagram";
    }

    @Override
    public String getHint() {
      return null;
    }

    @Override
    public boolean matches(RuntimeElement curSelection, RuntimeElement loopEl) {
      // Keeps nodes that resolve to no element in this model, whatever the selection.
      return curSelection == null;
    }

    @Override
    public String describe(RuntimeElement element) {
      return "Unassociated items (this diagram)";
    }

  }

  public static class ExcludedScope extends AssociationScope {

    @Override
    public String getTitle() {
      return "Items explicitly excluded from this diagram";
    }

    @Override
    public String getHint() {
      return null;
    }

    @Override
    public boolean matches(RuntimeElement curSelection, RuntimeElement loopEl) {
      // Keeps nodes whose resolved element reports isExcluded, whatever the selection; unresolved
      // nodes never match.
      return curSelection != null && curSelection.isExcluded();
    }

    @Override
    public String describe(RuntimeElement element) {
      return "Excluded items (this diagram)";
    }

  }

}
