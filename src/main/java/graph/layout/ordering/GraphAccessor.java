/*
 * Read-only view of one layout element, giving its nodes, edges, index range, value, kind code and
 * related layout objects.
 */
package graph.layout.ordering;

import y.core.Edge;
import y.core.Handle;
import y.core.Node;
import layout.sequence.NodeLayout;

/**
 * Read access to the layout data of a single element.
 */
public interface GraphAccessor {
  Node getLongNode();

  y.geom.Point2 findByIndex(int index);

  y.geom.Point2 findByIndexIn(int offset, NodeLayout nls);

  Handle getDirectedEdges();

  int count();
  /**
   * Interface fields are implicitly public static final; these sixteen codes, numbered 0 to 15,
   * are the values getKind compares against.
   */
  byte KIND_CASE = 0;
  byte KIND_INT = 1;
  byte KIND_A = 2;
  byte KIND_ELSE = 3;
  byte KIND_CHAR = 4;
  byte KIND_GOTO = 5;
  byte KIND_C = 6;
  byte KIND_NEW = 7;
  byte KIND_LONG = 8;
  byte KIND_TRY = 9;
  byte KIND_FOR = 10;
  byte KIND_DO = 11;
  byte KIND_IF = 12;
  byte KIND_B = 13;
  byte KIND_VOID = 14;
  byte KIND_BYTE = 15;

  byte getKind();

  Object getValue();

  Node getStartNode();

  Edge getBounds();

  int getEndIndex();

  int getStartIndex();

  Node getTargetNode();
  ChainGroup getPaths();
  DebugFlags.Style getStyle();
  LayoutSettings getLabels();

  SortKey getRank();

}
