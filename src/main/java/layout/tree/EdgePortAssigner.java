/*
 * Builds port data for one node. The node's o.a is read from topMapper and wrapped in an ah, and
 * an ac.b is made over it. The side byte and the port constraint's eY() value then pick a run of
 * ac.b calls. The ah is finished with int_, try__2 and c. The constraint comes from ak.if_ on the
 * node's node.d() edge, and the two other q methods do no work.
 */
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
   * Returns null for every input without reading its arguments.
   */
  public h a(o context, bh graph, y.d.y_2 node)
  {
    return null;
  }
  
  public void a(y.d.y_2 node, y.d.m sides) {}
  
  /**
   * Builds port data for node from the o.a stored in topMapper. The side picks the
   * outer branch, and the port constraint's eY() value picks the calls within it.
   */
  public o.a a(y.d.k topMapper, y.d.k bottomMapper, bh graph, y.d.y_2 node, byte side)
  {
    // When mode is 0, each inner case breaks after its own calls and each side returns after its
    // finishing call; when mode is nonzero, inner cases fall through into the labels below them
    // and sides 0 to 2 fall through into the next side.
    int mode = s.Y;
    o.a portData = (o.a)topMapper.for_(node);
    ah shape = new ah(s.b.do_, portData);
    ac.b route = new ac.b(shape, shape);
    shape.int_();
    y.d.h edge = node.d();
    y.c.ak portConstraints = null;
    // A node with no node.d() edge, or an edge with no constraints, falls back to
    // ak.case_((byte)0).
    if (edge == null)
    {
      portConstraints = y.c.ak.case_((byte)0);
    }
    if ((edge != null) || (mode != 0))
    {
      portConstraints = y.c.ak.if_(graph, edge);
      if (portConstraints == null) {
        portConstraints = y.c.ak.case_((byte)0);
      }
    }
    switch (side)
    {
    // With mode 0, eY() 4 calls do__2, 8 calls a, 2 calls int__3 then do__2, and any other value
    // adds nothing before int__2(1).
    case 0: 
      switch (portConstraints.eY())
      {
      default: 
        if (mode == 0) {
          break;
        }
      case 4: 
        route.do__2(0, true);
        if (mode == 0) {
          break;
        }
      case 8: 
        route.a(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        route.int__3(0, true);
        route.do__2(0, true);
      }
      route.int__2(1);
      if (mode == 0)
      {
        shape.int_();
        shape.try__2();
        return shape.c();
      }
    case 1: 
      switch (portConstraints.eY())
      {
      case 1: 
        route.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        route.int__3(0, true);
        if (mode == 0) {
          break;
        }
      default: 
        if (mode == 0) {
          break;
        }
      case 8: 
        route.a(0, true);
        route.for__3(0, true);
      }
      route.try_(1);
      if (mode == 0)
      {
        shape.int_();
        shape.try__2();
        return shape.c();
      }
    // For side 2 with mode 0 and eY() 1, the calls are for__3(0, true), a(1, true), then do__3(1),
    // after which the shape is finished and returned.
    case 2: 
      switch (portConstraints.eY())
      {
      case 1: 
        route.for__3(0, true);
        route.a(1, true);
        if (mode == 0) {
          break;
        }
      case 4: 
        route.do__2(0, true);
        if (mode == 0) {
          break;
        }
      default: 
        if (mode == 0) {
          break;
        }
      case 8: 
        route.a(0, true);
      }
      route.do__3(1);
      if (mode == 0)
      {
        shape.int_();
        shape.try__2();
        return shape.c();
      }
    // This branch has no default label, so an eY() other than 1, 4 or 2 goes straight to a(1); it
    // returns whatever the mode.
    case 3: 
      switch (portConstraints.eY())
      {
      case 1: 
        route.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 4: 
        route.do__2(0, true);
        route.for__3(0, true);
        if (mode == 0) {
          break;
        }
      case 2: 
        route.int__3(0, true);
      }
      route.a(1);
      shape.int_();
      shape.try__2();
      return shape.c();
    // Every path, including a side outside 0 to 3, ends with int_, try__2 and c on the same
    // transformer.
    default: 
      shape.int_();
      shape.try__2();
      return shape.c();
    }
  }
}
