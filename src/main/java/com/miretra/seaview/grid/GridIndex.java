/*
 * Builds a square adjacency table over the leaf nodes of a LayeringModel, so row i and column i
 * are the same node. The constructor walks the layer tree depth first in rank order and numbers
 * each leaf by its list position. It then wraps each leaf in a Column, sorts the columns by that
 * number and fills each column's cells from the node's edges, placed by the target's number.
 * Top-level sublayers are also kept as groups spanning their leaves' index range.
 */
package com.miretra.seaview.grid;

import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerEdge;
import com.miretra.foundation.layering.LayerNode;
import com.miretra.foundation.layering.LayerVertex;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.layout.RankOrders;
import com.miretra.foundation.graph.layering.SortedLayeredGraph;
import com.miretra.util.collections.Sorting;
import com.miretra.widgets.graphview.GraphViewSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GridIndex implements TableModel2, Comparator {

  /**
   * Holds one Column per leaf, ordered by the index collect stored on each node.
   */
  public final Column columns[];

  private final LayeringModel source;

  /**
   * Has no columns and no source, so it reports zero rows, columns and groups.
   */
  public static final GridIndex EMPTY = new GridIndex();

  /**
   * Holds GridGroup objects for top-level sublayers only, in the order collect met them.
   */
  private final List entries = new ArrayList();



  private GridIndex() {
    source = null;
    columns = new Column[0];
  }



  public GridIndex(LayeringModel source) {

    this.source = source;

    // build list of elements (1st pass)
    List list = new ArrayList();
    collect(list, source.getRoot(), true);

    // build columns array
    columns = new Column[list.size()];
    for (int i = 0; i < columns.length; i++) {
      LayerNode element = (LayerNode) list.get(i);
      // Column sizes its cells from columns.length, so the array must be assigned before this
      // loop.
      columns[i] = new Column(element);
    }

    // sort the array using index
    Sorting.sort(columns, this);

    // build cells within columns
    for (int i = 0; i < columns.length; i++) {
      EdgeIterator it = columns[i].element.getEdges(1);
      while (it.hasNext()) {
        LayerEdge cell = (LayerEdge) it.next();
        LayerNode column = (LayerNode)cell.target;
        // Cell j of this column holds the edge to the leaf whose collect index is j; a later edge
        // to the same target overwrites an earlier one.
        columns[i].cells[column.getIndex(this.source)] = cell;
      }
    }

  }



  /**
   * Appends leaves depth first, so each sublayer's leaves end up contiguous in the list; top is
   * true only for the root call.
   */
  private void collect(List list, Layer root, boolean top) {

    CollabGraph graph = root.getGraph();
    SortedLayeredGraph layered = new SortedLayeredGraph(graph, RankOrders.getDefault());

    // iterate over nodes in rank order
    for (int i = 0; i < layered.getRankCount(); i++) {

      SortedLayeredGraph.Rank rank = layered.getRank(i);

      for (int j = 0; j < rank.getNodeCount(); j++) {

        // get vertex
        LayerVertex vertex = (LayerVertex) rank.getNode(j).getUserObject();

        Layer child = vertex.getEntry().getSubLayer();

        // process the childs contents first - depth first
        if (child != null) {

          // mark start position
          int start = list.size();

          // recurse into contents
          collect(list, child, false);

          // establish group entry
          int end = list.size();
          // If the root gives leaf A and then a sublayer holding B and C, A gets 0, B 1 and C 2,
          // and the group covers start 1 up to end 3, exclusive, on both axes. An empty sublayer
          // gives start equal to end.
          GridGroup entry = new GridGroup(start, end, start, end);
          entry.setName(child.toString());
          entry.setDecoration(GraphViewSupport.getDecoration(child, true));

          // only track top level
          if (top) {
            // Groups for nested sublayers are built but not kept.
            entries.add(entry);
          }

        }
        // process leaf
        else {

          LayerNode element = vertex.getEntry().getLeafItem().getNode();

          // record index in list
          element.setIndex(source, list.size());

          // add to list
          list.add(element);

        }

      }
    }
  }





  // implementation of TableModel2

  public int getRowCount() {
    return columns.length;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public Object getRowObject(int i) {
    return columns[i].element;
  }

  public Object getColumnObject(int i) {
    return columns[i].element;
  }

  public boolean isEditable() {
    return false;
  }

  public Object getValueAt(int i, int j) {
    // Row i is the edge's source and column j its target; null means no edge.
    return columns[i].cells[j];
  }

  public String getLabelAt(int i, int j) {
    Edge edge = columns[i].cells[j];
    // Returns null for an empty cell, otherwise the edge weight as text.
    return edge == null ? null : String.valueOf(edge.getWeight());
  }



  // access to top level groups

  public int getGroupCount() {
    return entries.size();
  }

  public GridGroup getGroup(int i) {
    return (GridGroup) entries.get(i);
  }



  // implementation of Comparator

  public int compare(Object o1, Object o2) {
    // Orders columns by ascending collect index; indexes 2 and 5 give -3.
    return ((Column)o1).element.getIndex(source) - ((Column)o2).element.getIndex(source);
  }



  public class Column {

    public final GridIndex owner;

    public final LayerNode element;

    public final LayerEdge[] cells;



    Column(LayerNode element) {
      this.owner = GridIndex.this;
      this.element = element;
      cells = new LayerEdge[columns.length];
    }
  }

}
