/*
 * Registers an enlarged rectangle for each label of every edge that is not skipped, when the node
 * data reports bounds, and later copies the labels found in each grid cell into that cell's data.
 * initialize adds each rectangle to the owning stage, wrapped so it can be told apart from other
 * items, and finishCell takes those items back per cell and stores the labels under
 * DataKeys.NODE_BOUNDS. When no bounds are reported, both steps do nothing.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.Rectangle2D2;
import layout.sequence.EdgeLabel;
import layout.sequence.LayoutGraph;

/**
 * A penalty stage that registers the enlarged bounds of the labels and stores
 * them with the grid cells.
 */
class NodeBoundsPenalty extends AbstractPenaltyStage {
  /**
   * Padding added on every side of a label box.
   */
  private static final double margin = 3D;
  boolean hasBounds;

  public void initialize(RoutingContext2 context, EdgeRouterStage owner) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    super.initialize(context, owner);

    NodeDataProvider data = context.getContext();
    hasBounds = data.hasNodeBounds();
    if (!hasBounds) return;

    LayoutGraph graph = context.getEdgeInfo();
    EdgeCursor edges = graph.getEdges();
		for (EdgeCursor _ecrs = edges; _ecrs.ok();) {
			Edge current = edges.edge();
			visit:
			do {
				if (!data.isSkipped(current, graph)) {
					EdgeLabel[] labels = graph.getLabels(current);
					for (int i = 0; i < labels.length; ++i) {
						EdgeLabel lb = labels[i];
						owner.addItem(boundsOf(lb), new NodeHolder(lb));
						if (interruptFlag != 0) {
							break visit;
						}
					}
				}
				// The cursor is advanced here, inside the block, so skipped edges are also stepped
				// past.
				edges.next();
			} while (false);
			if (interruptFlag != 0) {
				break;
			}
		}
  }

  /**
   * Grows the box by the margin on each side; for example 10, 20, 30 by 40 becomes 7, 17, 36 by
   * 46.
   */
  private static Rectangle2D2 boundsOf(EdgeLabel lb) {
    Rectangle2D2 bounds = lb.getBox();
    return new Rectangle2D2(
      bounds.getX() - margin,
      bounds.getY() - margin,
      bounds.getWidth() + 2 * margin,
      bounds.getHeight() + 2 * margin);
  }

  public void finishCell(GridCell cell) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    if (!hasBounds) return;

    List nodeList = new ArrayList();

		for (Iterator it = getGraphController().getAllItems(cell).iterator(); it.hasNext();) {
			RectObjectPair pair = (RectObjectPair) it.next();
			// Only items registered by this stage carry the holder type; other items in the cell
			// are ignored.
			if (!(pair.getLabel() instanceof NodeHolder)) continue;
			EdgeLabel lb = ((NodeHolder) pair.getLabel()).node;
			nodeList.add(lb);
			if (interruptFlag != 0) {
				return;
			}
		}

    // The key is set only for cells that contain at least one label.
    if (nodeList.size() > 0) cell.put(DataKeys.NODE_BOUNDS, nodeList);
  }

  /**
   * Marks items from this stage so finishCell can pick out its labels.
   */
  private static class NodeHolder {
    private final EdgeLabel node;

    private NodeHolder(EdgeLabel node) {
      this.node = node;
    }
  }
}
