package layout.tree;

import java.util.Iterator;

import layout.sequence.a4;
import layout.sequence.a_2;
import layout.sequence.as;
import layout.sequence.bh;
import layout.sequence.bm;

/**
 * Places the labels of a node's first edge next to the node.
 */
class NodePlacement {

  /**
   * Values 0..3 are accepted by getPortSide; SIDE_CENTER is only a result of computeDirection and
   * is rejected as a side.
   */
  private static final int SIDE_ABOVE = 0;
  private static final int SIDE_BELOW = 1;
  private static final int SIDE_LEFT = 2;
  private static final int SIDE_RIGHT = 3;
  private static final int SIDE_CENTER = 4;

  private y.d.y_2 node;

  private bh graph;

  NodePlacement(y.d.y_2 node, bh graph) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Places the labels of the node's first edge on the specified side. A
   * negative side is derived from the edge's port constraint; any other value
   * that is not SIDE_* causes an <code>IllegalStateException</code>.
   */
  void placeNodes(final o.a nodeData, byte side, double distance, bm adjust) {
    // Check if node has edges.
    y.d.h e = node.d();
    // Only the labels of the edge returned by node.d() are placed.
    if (e == null) {
      return;
    }

    // Fetch labels.
    y.d.k dp = graph.if__2(y.c.y_2.h);
    if (dp == null) {
      return;
    }

    y.c.o[] ns = (y.c.o[]) dp.for_(e);
    if (ns == null) {
      return;
    }

    // No labels, or only one label of zero width.
    if (ns.length == 0) {
      return;
    } else if (ns.length == 1 && ns[0].case_() == 0) {
      return;
    }

    if (side < 0) {
      // Derive the side from the edge's port constraint.
      y.c.ak pc = y.c.ak.if_(graph, e);
      // A missing constraint is replaced by the one built from 0; any code other than 2, 4 or 8
      // falls back to SIDE_ABOVE.
      if (pc == null) {
        pc = y.c.ak.case_((byte) 0);
      }
      switch (pc.eY()) {
        case 2:
          side = SIDE_LEFT;
          break;
        case 4:
          side = SIDE_BELOW;
          break;
        case 8:
          side = SIDE_RIGHT;
          break;
        default:
          side = SIDE_ABOVE;
          break;
      }
    }

    final double startX = nodeData.int_();
    final double startY = nodeData.case_();

    double cursorX = startX;
    double cursorY = startY;

    as nl = graph.try_(node);

    // Computed once for all labels; it throws for any side outside 0..3.
    a4 labelSide = getPortSide(e, side);

    final y.d.ab list = new y.d.ab();
    for (int i = 0; i < ns.length; ++i) {
      // Adjust label, keep sorted.
      adjust.a(graph, ns[i], labelSide);
      list.add(new NodeEntry(ns[i], i));
    }
    list.do__3();

    for (Iterator it = list.iterator(); it.hasNext();) {
      NodeEntry entry = (NodeEntry) it.next();
      y.c.o n = entry.node;
      // Determined before the label is handled, so the trailing distance is added exactly once,
      // after the final label.
      boolean last = !it.hasNext();

      double width = n.case_();
      double height = n.goto_();

      a_2 lm = n.long_();
      // A negative gap is treated as 0.
      double gap = Math.max(0.0d, lm.n());
      int placementDirection = computeDirection(n, labelSide);

      // Label position, separate from the running cursor.
      double labelX;
      double labelY;
      // Each case moves one cursor coordinate and pushes the cursor to nodeData before the next
      // label.
      switch (side) {
        case SIDE_ABOVE:
          labelY = nodeData.do_() - height - distance;
          if (placementDirection == SIDE_RIGHT) {
            labelX = cursorX - width - gap;
          } else if (placementDirection == SIDE_LEFT) {
            labelX = cursorX + gap;
          } else {
            // Centred on the cursor: width 40 at cursorX 100 gives labelX 80.
            labelX = cursorX - width * 0.5d;
          }
          cursorY = nodeData.do_() - height - distance;
          nodeData.if__2(cursorX, cursorY);
          break;
        case SIDE_BELOW:
          labelX = nodeData.for_() + distance;
          if (placementDirection == SIDE_ABOVE) {
            labelY = cursorY - height - gap;
          } else if (placementDirection == SIDE_BELOW) {
            labelY = cursorY + gap;
          } else {
            labelY = cursorY - height * 0.5d;
          }
          cursorX = nodeData.for_() + width + distance;
          nodeData.if__2(cursorX, cursorY);
          break;
        case SIDE_LEFT:
          labelY = nodeData.byte_() + distance;
          if (placementDirection == SIDE_LEFT) {
            labelX = cursorX + gap;
          } else if (placementDirection == SIDE_RIGHT) {
            labelX = cursorX - width - gap;
          } else {
            labelX = cursorX - width * 0.5d;
          }
          cursorY = nodeData.byte_() + height + distance;
          nodeData.if__2(cursorX, cursorY);
          break;
        case SIDE_RIGHT:
          labelX = nodeData.a() - width - distance;
          if (placementDirection == SIDE_BELOW) {
            labelY = cursorY + gap;
          } else if (placementDirection == SIDE_ABOVE) {
            labelY = cursorY - height - gap;
          } else {
            labelY = cursorY - height * 0.5d;
          }
          cursorX = nodeData.a() - width - distance;
          nodeData.if__2(cursorX, cursorY);
          break;
        default:
          // getPortSide has already rejected any other side, so this is not reached.
          throw new IllegalStateException("Should not reach");
      }
      // Set layout values.
      n.a(labelX - nl.do_(), labelY - nl.a());

      // Collect bounds - in absolute coordinates.
      y.b.l r = new y.b.l(n.char_());
      r.do__2(nl.do_(), nl.a());
      nodeData.a(r);

      // The last label's rectangle is added again, moved by distance away from the node, to
      // reserve the trailing gap.
      if (last) {
        double dx = 0.0d;
        double dy = 0.0d;
        switch (side) {
          case SIDE_ABOVE:
            dy = -distance;
            break;
          case SIDE_BELOW:
            dx = distance;
            break;
          case SIDE_LEFT:
            dy = distance;
            break;
          case SIDE_RIGHT:
            dx = -distance;
            break;
          default:
        }
        r.do__2(dx, dy);
        nodeData.a(r);
        // Add the distance after the last label.
        cursorX += dx;
        cursorY += dy;
      }
    }
    // Reports the start position together with the final cursor, which includes the trailing
    // distance.
    nodeData.if__3(startX, startY, cursorX, cursorY);
  }

  /**
   * Maps a placement side to a label side; flagged edges get the label side of
   * the opposite placement side.
   */
  private a4 getPortSide(y.d.h e, byte newSide) {
    // The provider must be registered, since it is dereferenced here; any non-null value for e
    // flips the label side.
    y.d.j flipSide = (y.d.j) graph.if__2(o.BY);
    boolean transform = flipSide.for_(e) != null;
    switch (newSide) {
      case SIDE_ABOVE:
        return transform ? a4.if_ : a4.for_;
      case SIDE_BELOW:
        return transform ? a4.int_ : a4.do_;
      case SIDE_LEFT:
        return transform ? a4.for_ : a4.if_;
      case SIDE_RIGHT:
        return transform ? a4.do_ : a4.int_;
      default:
        throw new IllegalStateException("Unknown node placer direction " + newSide);
    }
  }

  /**
   * Computes the necessary shift direction for the label when centered around
   * the port.
   * 
   * @return one of the SIDE_* constants; {@link #SIDE_CENTER} if no shift
   *        applies.
   */
  private int computeDirection(y.c.o def, a4 labelSide) {
    a_2 lm = def.long_();
    // When lm.e() holds, the label is always centred.
    if (!lm.e()) {
      // Label sides used for sides that move the cursor along x.
      boolean horizontalSide = labelSide == a4.do_
          || labelSide == a4.int_;
      // Label sides used for sides that move the cursor along y.
      boolean verticalSide = labelSide == a4.if_
          || labelSide == a4.for_;
      // The tests run in the order RIGHT, LEFT, ABOVE, BELOW, and the first match wins.
      if ((lm.r() && labelSide == a4.if_ && lm.g())
          || (lm.r() && labelSide == a4.for_ && lm.p())
          || (lm.t() && verticalSide && lm.g())
          || (lm.u() && verticalSide && lm.g())) {
        return SIDE_RIGHT;
      }
      if ((lm.r() && labelSide == a4.if_ && lm.p())
          || (lm.r() && labelSide == a4.for_ && lm.g())
          || (lm.t() && verticalSide && lm.p())
          || (lm.u() && verticalSide && lm.p())) {
        return SIDE_LEFT;
      }
      if ((lm.r() && labelSide == a4.do_ && lm.p())
          || (lm.r() && labelSide == a4.int_ && lm.g())
          || (lm.t() && horizontalSide && lm.g())
          || (lm.u() && horizontalSide && lm.p())) {
        return SIDE_ABOVE;
      }
      if ((lm.r() && labelSide == a4.do_ && lm.g())
          || (lm.r() && labelSide == a4.int_ && lm.p())
          || (lm.t() && horizontalSide && lm.p())
          || (lm.u() && horizontalSide && lm.g())) {
        return SIDE_BELOW;
      }
    }
    return SIDE_CENTER;
  }

  /**
   * Adds the node's label bounds, given relative to the node center, to the
   * collected bounds.
   */
  void collectNodeBounds(final o.a nodeData) {
    // Node bounds.
    as nl = graph.try_(node);
    y.d.k dp = graph.if__2(y.c.y_2.i);
    if (dp != null) {
      y.c.o[] bs = (y.c.o[]) dp.for_(node);

      // place the node bounds to the collected object.
      if (bs != null) {
        // Bounds are relative to node center.
        double dx = nl.do_() + nl.if_() / 2.0d;
        double dy = nl.a() + nl.for_() / 2.0d;

        for (int j = 0; j < bs.length; ++j) {
          y.b.k r = bs[j].char_().a();
          nodeData.a(r.d + dx, r.f + dy, r.c, r.b);
        }
      }
    }
  }

  private static final class NodeEntry implements Comparable {
    y.c.o node;
    int index;

    private NodeEntry(y.c.o node, int index) {
      this.node = node;
      this.index = index;
    }

    public int compareTo(Object o) {
      NodeEntry nl = (NodeEntry) o;
      a_2 lm1 = node.long_();
      a_2 lm2 = nl.node.long_();
      // Rank -1 for C(), 0 for A(), 1 otherwise, with C() taking precedence. The index is not
      // used, so equal ranks compare equal.
      int val1 = lm1.C() ? -1 : lm1.A() ? 0 : 1;
      int val2 = lm2.C() ? -1 : lm2.A() ? 0 : 1;
      return val1 - val2;
    }
  }
}
