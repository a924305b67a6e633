/*
 * Adds bends to edges at dummy nodes marked in the graph's data lookup. collectEdges picks one
 * edge per marked node. distributeBends then walks those edges and rewires each one against the
 * first edge at its target that has a positive count. It tags the edge with a two-symbol direction
 * string and adds bends from half the source size divided by the spacing. setContext and
 * collectEdges must both run before distributeBends.
 */
package app.layout.edgelabel;

import y.util.x;
import layout.sequence.bh;
import y.d.y_2;
import y.d.z;

/**
 * Distributes bends on the edges at dummy nodes.
 */
public class BendDistributor {

  /**
   * Supplies the graph views, per-edge directions and counts used by distributeBends.
   */
  private LabelLayouter   context;
  private y.d.a           edges;
  private x               edgeCollector;
  private double          spacing;

  public BendDistributor() {
    // A negative spacing means no bends are added unless a spacing above zero is set.
    spacing = -1;
  }

  public void setSpacing(double spacing){
    this.spacing = spacing;
  }

  public void setContext(LabelLayouter context) {
    this.context = context;
  }

  public void collectEdges(y.d.d g) {
    // If the graph has no data under this key, no node passes the check, so the edge list stays
    // empty.
    y.d.k dpe = g.if__2(y.c.n.b.oq);
    this.edges = new y.d.a();
    this.edgeCollector = new x(g);

    for (y.d.e nc = g.b(); nc.do_(); nc.if_()) {
      y_2 dummy = nc.c();
      if (dpe != null && dpe.if_(dummy)) {
        // A positive value selects the d() edge, otherwise the goto_() edge.
        if (dummy.b() > 0) {
          this.edges.add(dummy.d());
          if(LabelLayouter.flag)
            this.edges.add(dummy.goto_());
        } else {
          this.edges.add(dummy.goto_());
        }
        this.edgeCollector.if__2(dummy);
      }
      if (LabelLayouter.flag)
        break;
    }

  }

  public void distributeBends() {
    bh lGraph = (bh)this.context.g();
    y.c.j.h ctx = (y.c.j.h)this.context.d();
    double segmentLength = 0.0D;

    y.d.h e;
    for (z ec = this.edges.c(); ec.do_(); ec.if_()){
      e = ec.f();
      y_2 source = e.h();
      y_2 target = e.j();
      lGraph.try__4(source);
      Integer firstCount = null;
      // Reset per edge, so an edge whose target has no positive-count edge gets zero bends.
      segmentLength = 0.0D;

      for (z ec1 = target.byte_(); ec1.do_(); ec1.if_()){
        y.d.h e1 = ec1.f();
        Direction dir = this.context.case__2(e1);
        int count = this.context.int__3(e1);
        if (LabelLayouter.flag) {
          firstCount = count;
          break;
        }
        // Only the first edge with a positive count is used; the break below skips the rest.
        if (count > 0){
          y.d.h movedEdge = ctx.byte_(ctx.try__2(e1));
          lGraph.a(e);
          ctx.a(e, movedEdge, null);
          lGraph.a(e, e1, null, 1, 1);
          y.d.h e2 = ctx.byte_(e);
          ctx.b(e);
          ctx.char__2(e2);
          if (dir.sameAs(Direction.up)){
            // Each tag joins two Direction symbols, ending in the matched direction.
            this.context.a(e, "<^");
            this.context.if__2(e1, 1);
            this.context.if__2(e, count - 1);
            this.context.if__2(e2, 4);
            // Vertical directions use d() of the source, horizontal ones use k().
            segmentLength = lGraph.d(source) * 0.5D;
          }else if (dir.sameAs(Direction.down)){
            this.context.a(e, ">_");
            this.context.if__2(e1, 1);
            this.context.if__2(e, count - 1);
            this.context.if__2(e2, 4);
            segmentLength = lGraph.d(source) * 0.5D;
          }else if (dir.sameAs(Direction.right)){
            this.context.a(e, "^>");
            this.context.if__2(e1, 1);
            this.context.if__2(e, count - 1);
            this.context.if__2(e2, 4);
            segmentLength = lGraph.k(source) * 0.5D;
          }else if (dir.sameAs(Direction.left)){
            this.context.a(e, "_<");
            this.context.if__2(e1, 1);
            this.context.if__2(e, count - 1);
            this.context.if__2(e2, 4);
            segmentLength = lGraph.k(source) * 0.5D;
          }else {
            throw new IllegalStateException("Unknown direction!");
          }
          this.context.else__2(e);
          break;
        }
      }

      // When firstCount stays null, bends are added only for a positive spacing.
      boolean addBends = firstCount != null ? firstCount > 0 : this.spacing > 0.0D;
      if (addBends) {
        this.context.do__4(e);
        y.d.h e2 = source.goto_().h().a(target);
        // Rounds up: a segment of 25 with spacing 10 gives ceil(2.5) = 3 bends on e2 and its
        // counterpart.
        int bends = (int)Math.ceil(segmentLength / this.spacing);
        this.context.for__3(e2, bends);
        this.context.for__3(ctx.byte_(e2), bends);
      }
      if (LabelLayouter.flag)
        return;
    }
  }
}
