package layout.tree;

import layout.sequence.bh;
import layout.tree.ac;
import layout.tree.ah;
import layout.tree.h;
import layout.tree.o;
import layout.tree.q;
import layout.tree.s;

public class EdgePortAssigner
  implements q
{
  /**
   * Returns no handler, and the next method accepts no data; only the o.a method below does work.
   */
  public h a(o localPortContext, bh paramLayoutGraph, y.d.y_2 paramNode)
  {
    return null;
  }
  
  public void a(y.d.y_2 paramNode, y.d.m paramDataAcceptor) {}
  
  /**
   * Builds port data for paramNode from the o.a stored in paramDataProvider1. paramByte picks the
   * outer branch, and the port constraint's eY() value picks the calls within it.
   */
  public o.a a(y.d.k paramDataProvider1, y.d.k paramDataProvider2, bh paramLayoutGraph, y.d.y_2 paramNode, byte paramByte)
  {
    int mode = s.Y;
    o.a localPortData = (o.a)paramDataProvider1.for_(paramNode);
    ah localShapeTransformer = new ah(s.b.do_, localPortData);
    ac.b localPairedPathBounds = new ac.b(localShapeTransformer, localShapeTransformer);
    localShapeTransformer.int_();
    y.d.h localEdge = paramNode.d();
    y.c.ak localPortConstraints = null;
    // A node with no paramNode.d() edge, or an edge with no constraints, falls back to
    // ak.case_((byte)0).
    if (localEdge == null)
    {
      localPortConstraints = y.c.ak.case_((byte)0);
    }
    if ((localEdge != null) || (mode != 0))
    {
      localPortConstraints = y.c.ak.if_(paramLayoutGraph, localEdge);
      if (localPortConstraints == null) {
        localPortConstraints = y.c.ak.case_((byte)0);
      }
    }
    // While s.Y is zero, each inner case runs only its own calls and then breaks. An eY() value
    // without a case of its own runs nothing before the closing call of the branch.
    switch (paramByte)
    {
    case 0: 
      switch (localPortConstraints.eY())
      {
      default: 
        if (mode == 0) {
          break;
        }
      case 4: 
        localPairedPathBounds.do__2(0, true);
        if (mode == 0) {
          break;
        }
      case 8: 
        localPairedPathBounds.a(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        localPairedPathBounds.int__3(0, true);
        localPairedPathBounds.do__2(0, true);
      }
      localPairedPathBounds.int__2(1);
      if (mode == 0)
      {
        localShapeTransformer.int_();
        localShapeTransformer.try__2();
        return localShapeTransformer.c();
      }
    case 1: 
      switch (localPortConstraints.eY())
      {
      case 1: 
        localPairedPathBounds.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        localPairedPathBounds.int__3(0, true);
        if (mode == 0) {
          break;
        }
      default: 
        if (mode == 0) {
          break;
        }
      case 8: 
        localPairedPathBounds.a(0, true);
        localPairedPathBounds.for__3(0, true);
      }
      localPairedPathBounds.try_(1);
      if (mode == 0)
      {
        localShapeTransformer.int_();
        localShapeTransformer.try__2();
        return localShapeTransformer.c();
      }
    case 2: 
      switch (localPortConstraints.eY())
      {
      case 1: 
        localPairedPathBounds.for__3(0, true);
        localPairedPathBounds.a(1, true);
        if (mode == 0) {
          break;
        }
      case 4: 
        localPairedPathBounds.do__2(0, true);
        if (mode == 0) {
          break;
        }
      default: 
        if (mode == 0) {
          break;
        }
      case 8: 
        localPairedPathBounds.a(0, true);
      }
      localPairedPathBounds.do__3(1);
      if (mode == 0)
      {
        localShapeTransformer.int_();
        localShapeTransformer.try__2();
        return localShapeTransformer.c();
      }
    case 3: 
      switch (localPortConstraints.eY())
      {
      case 1: 
        localPairedPathBounds.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 4: 
        localPairedPathBounds.do__2(0, true);
        localPairedPathBounds.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        localPairedPathBounds.int__3(0, true);
      }
      localPairedPathBounds.a(1);
      localShapeTransformer.int_();
      localShapeTransformer.try__2();
      return localShapeTransformer.c();
    // Every path, including a paramByte outside 0 to 3, ends with int_, try__2 and c on the same
    // transformer.
    default: 
      localShapeTransformer.int_();
      localShapeTransformer.try__2();
      return localShapeTransformer.c();
    }
  }
}
