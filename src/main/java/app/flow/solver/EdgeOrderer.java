package app.flow.solver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import y.graph.BooleanMap;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import layout.sequence.BendPoint;
import layout.sequence.EdgeLabel;
import layout.sequence.LabelAdjuster;
import layout.sequence.LayoutGraph;
import app.layout.routing.LayoutContext;
import y.layout.routing.stage.EdgeStage;

/**
 * Stage that collects the edge lists stored for edges and distributes them
 * to the edges of a face.
 */
public class EdgeOrderer extends EdgeStage
{
  /**
   * Initializes a new instance of the EdgeOrderer class
   * @param edgeLists a map that holds the edge lists of the edges
   */
  public EdgeOrderer(BooleanMap edgeLists)
  {
    // This map is read and also written back: distributeEdges stores new lists in it for face
    // edges, so a later edge in the same pass can read a list that an earlier edge put there.
    this.edgeLists = edgeLists;
  }
  
  /**
   * Collects the edge lists stored for all edges of the graph and registers
   * this stage with the given context.
   * @param layout provider to add this stage to
   * @param nodeList not used
   * @param direction the direction value to store
   */
  public void collectEdges(LayoutContext layout, DataProvider nodeList, int direction)
  {
    this.context = layout;
    this.direction = direction;
    graph = (LayoutGraph) layout.getGraph();
    // Each call creates a new map and registers it under KEY before any edge is visited.
    scratch = graph.createMap();
    // The label is reset so that each pass takes it from its own first edge that has a non-empty
    // list and at least one label.
    label = null;

    graph.addDataProvider(KEY, this.scratch);

    for(EdgeCursor ec = graph.edges(); ec.valid(); ec.next())
    {
      Edge edge = ec.current();

      // get the edges stored for this edge
      ArrayList list = (ArrayList) edgeLists.get(edge);
      // Returning here skips both addStage and the creation of the adjuster. The break further
      // down still reaches them.
      if(EmbeddingContext.abortRequested != 0)
      {
        return;
      }

      if(list != null && list.size() > 0)
      {
        // The collected points pile up across calls, because this method never clears the list.
        collected.addAll(list);
        if(label == null)
        {
          EdgeLabel[] labels = graph.labelsOf(edge);
          if(labels != null && labels.length > 0)
          {
            // Only the first label of the first qualifying edge is copied. Labels of later edges
            // are ignored.
            label = labels[0].copy();
          }
        }
      }

      if(EmbeddingContext.abortRequested != 0)
      {
        break;
      }
    }

    layout.addStage(this);

    adjuster = new LabelAdjuster();
  }
  
  /**
   * Distributes the edge lists stored for the given edges to the edges of their faces.
   * @param trailing the embedding context that provides the face lists
   * @param layout the context to add this stage to
   * @param nodeList not used
   * @param faceEdges the edges whose edge lists are distributed
   */
  public void processFaceEdges(EmbeddingContext trailing, LayoutContext layout, DataProvider nodeList, EdgeList faceEdges)
  {
    this.context = layout;
    graph = (LayoutGraph) layout.getGraph();
    scratch = graph.createMap();
    label = null;

    graph.addDataProvider(KEY, this.scratch);

    for(EdgeCursor ec = faceEdges.cursor(); ec.valid(); ec.next())
    {
      Edge edge = ec.current();

      // get the edges stored for this edge
      ArrayList list = (ArrayList) edgeLists.get(edge);
      // Returning here leaves this stage unregistered. The break further down still registers it.
      if(EmbeddingContext.abortRequested != 0)
      {
        return;
      }

      if(list != null && !list.isEmpty())
      {
        EdgeList faceEdgeList = trailing.getEdgeFace(edge);

        // distribute the edges to the face list
        if(faceEdgeList != null)
        {
          // Marked edges are removed from the stored face list itself, before it is copied to an
          // array, so the removal also shows in later getEdgeFace results.
          if(trailing.isReversed(edge))
          {
            removeMarkedEdges(faceEdgeList, trailing);
          }
          distributeEdges(edge, faceEdgeList.toEdgeArray());
        }

        if(label == null)
        {
          EdgeLabel[] labels = graph.labelsOf(edge);
          if(labels != null && labels.length > 0)
          {
            label = labels[0].copy();
          }
        }
      }

      if(EmbeddingContext.abortRequested != 0)
      {
        break;
      }
    }

    layout.addStage(this);
  }

  /**
   * Removes marked edges from a given edge list (uses the {@link EmbeddingContext})
   * @param edgeList the list of edges from which to remove the marked edges
   * @param trailing the context that marks the edges
   */
  private void removeMarkedEdges(EdgeList edgeList, EmbeddingContext trailing)
  {
    for (EdgeCursor ec = edgeList.cursor(); ec.valid(); ec.next())
    {
      if (trailing.isPendingRemoval(ec.current()))
      {
        edgeList.removeAt(ec);
      }

      if (EmbeddingContext.abortRequested != 0)
      {
        break;
      }
    }
  }

  /**
   * Distributes the edges stored for an edge by their type to an array of given edges.
   * @param edge the edge whose stored edges are distributed
   * @param edges an array of the edges the stored edges can be transferred to.
   */
  private void distributeEdges(Edge edge, Edge[] edges)
  {
    // distribute the edges to the edges given in the array
    ArrayList list = (ArrayList) edgeLists.get(edge);

    // With no stored points or no target edges there is nothing to hand out. This check also keeps
    // edges[0] below in range.
    if(list == null || list.isEmpty() || edges.length == 0)
    {
      return;
    }

    // if size of array is one.. just add the list
    if(edges.length == 1)
    {
      // The one target edge gets the same list object as the source edge, not a copy. The method
      // returns here only while abortRequested is zero.
      edgeLists.put(edges[0], list);
      if(EmbeddingContext.abortRequested == 0) return;
    }

    ArrayList startsStarts = new ArrayList();
    ArrayList startsEnds = new ArrayList();
    ArrayList endsStarts = new ArrayList();

    // while the counter is set, only the type of the first bend point decides
    boolean twoEdges = edges.length == 2;
    // Type 1 points go to startsStarts, type 2 to endsStarts, and every other type to startsEnds.
    // Each bucket keeps the order of the stored list.
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      BendPoint bp = (BendPoint) it.next();

      byte type = bp.getInfo().getType();
      if(EmbeddingContext.abortRequested != 0)
      {
        twoEdges = type == 1;
        break;
      }

      if(type == 1)
      {
        startsStarts.add(bp);
        continue;
      }
      else if(type == 2)
      {
        endsStarts.add(bp);
        continue;
      }

      startsEnds.add(bp);
    }

    // distribute edges accordingly
    if (twoEdges)
    {
      // With two target edges, the first gets the type 1 points. The second gets the other types
      // followed by the type 2 points.
      edgeLists.put(edges[0], startsStarts);
      startsEnds.addAll(endsStarts);
      edgeLists.put(edges[1], startsEnds);
      if (EmbeddingContext.abortRequested == 0) return;
    }

    // even or uneven length of array, take the middle edge of the first half of the array.
    Edge f1 = edges[0]; // first
    Edge f2 = edges[edges.length - 1]; // last
    // Example: a length of 3 or 4 gives index 1, and a length of 5 gives index 2. A length of 2
    // gives index 0, which is f1. A length of 1 makes all three the same edge.
    Edge middle = edges[(edges.length + 1) / 2 - 1]; // middle

    // The puts run in this order, so when middle is the same edge as f1 or f2, startsEnds replaces
    // the list stored just before.
    edgeLists.put(f1, startsStarts);
    edgeLists.put(f2, endsStarts);
    edgeLists.put(middle, startsEnds);
  }
  
  /**
   * Simple class to compare two BendPoints according to their type.
   */
  static class EdgeTypeComparator implements Comparator
  {
    /**
     * These ranks give the same three groups that distributeEdges uses: type 1, then all other
     * types, then type 2.
     */
    private static final int RANK_FIRST = 0;

    private static final int RANK_MIDDLE = 1;

    private static final int RANK_LAST = 2;

    /**
     * Compares two bend points by the rank of their type:
     * type 1 comes first, type 2 last and all other types in between.
     *
     * @param o1 - a BendPoint
     * @param o2 - a BendPoint
     * @return int -1 if the rank is less than the other
     *             0 if the rank is equal to the other
     *             1 if the rank is greater than the other
     */
    public int compare(Object o1, Object o2)
    {
      BendPoint bp1 = (BendPoint) o1;
      BendPoint bp2 = (BendPoint) o2;

      int r1 = typeRank(bp1.getInfo().getType());
      int r2 = typeRank(bp2.getInfo().getType());

      if (r1 < r2)
      {
        return -1;
      }
      else if (r1 > r2)
      {
        return 1;
      }

      return 0;
    }

    /**
     * The byte type from BendPoint.getInfo is widened to int here. Any value other than 1 or 2
     * ranks in the middle.
     */
    private int typeRank(int type)
    {
      if(type == 1)
      {
        return RANK_FIRST;
      }
      else if(type == 2)
      {
        return RANK_LAST;
      }
      else
      {
        return RANK_MIDDLE;
      }
    }
  }

}
