/*
 * Surrounds the nodes of g with a frame of new nodes. Every node's corner points and the points
 * read from each edge through g.e(...) go into cl and on to y.b.v.a. The result is walked once,
 * and each original node gets one new node on one of four sides outside the bounds. Four corner
 * nodes and chaining calls to g.a then link the four side lists into a ring. Every created node
 * goes into placedNodes, which clearPlaced reads, so clearPlaced must run after placePorts.
 */
package app.layout.routing;

import java.util.HashMap;

public class OrthogonalPlacer {
	/**
	 * Replaced on each placePorts call, so clearPlaced only reaches the nodes of the latest call;
	 * it is null until placePorts first runs.
	 */
	private y.d.x placedNodes;
	
	public void placePorts(y.c.bh g) {
		HashMap hm = new HashMap();
		y.d.ab cl = new y.d.ab();
		placedNodes = new y.d.x();
		
		// corners of every node are remembered together with their node
		y.d.e nc = g.b();
		
		while (nc.do_()) {
			y.d.y_2 node = nc.c();
			double x1 = g.h(node);
			double y1 = g.void__2(node);
			double x2 = x1 + g.d(node);
			double y2 = y1 + g.k(node);
			
			y.b.m loc = new y.b.m(x1,y1);
			cl.add(loc);
			hm.put(loc,node);
			loc = new y.b.m(x1, y2);
			cl.add(loc);
			hm.put(loc,node);
			loc = new y.b.m(x2, y1);
			cl.add(loc);
			hm.put(loc,node);
			loc = new y.b.m(x2, y2);
			cl.add(loc);
			hm.put(loc,node);
			nc.if_();
		}

		// Edge points join cl so that they widen the bounds, but they have no entry in hm, so the
		// hull walk below removes them.
		y.d.z ec = g.int__3();
		while (ec.do_()) {
			y.b.y_2 pi = g.e(ec.f()).else_();
			
			while (pi.do_()) {
				cl.add(pi.else_());
				pi.if_();
			}
			ec.if_();
		}
		y.d.ab hull = y.b.v.a(cl);
		
		final double dx = 50.d;
		final double dy = 50.d;
		final double nx = 1.d;
		final double ny = 1.d;
		
		// These start values let the first hull point set all four bounds, which end up as the min
		// and max of l.a() and l.if_().
		double left = Double.MAX_VALUE;
		double right = -Double.MAX_VALUE;
		double top = Double.MAX_VALUE;
		double bottom = -Double.MAX_VALUE;
		
		y.d.g elc = hull.a();
		while (elc.do_()) {
			y.b.m l = (y.b.m)elc.for_();
			if (l.a() < left) {
				left = l.a();
			}
			if (l.a() > right) {
				right = l.a();
			}
			if (l.if_() < top) {
				top = l.if_();
			}
			if (l.if_() > bottom) {
				bottom = l.if_();
			}
			elc.if_();
		}
		
		y.d.x[] encArray = new y.d.x[4];
		for (int i = 0; i < encArray.length; ++i) {
			encArray[i] = new y.d.x();
		}
		
		// Indexed by node.e(); once a node has a port, any later hull corner of that node is
		// removed instead.
		boolean[] contained = new boolean[g.new__3()];
		
		double lastX = left-1.d;
		double lastY = top-1.d;
		int pos = 0;
		int side = -1;
		y.d.l hl = null;
		y.d.x specialList = new y.d.x();
		hl = hull.else_();
		// walk along the hull and attach one port node per hull node on the nearest side
		while (hl != null) {
			y.b.m l = (y.b.m)hull.if__6(hl);
			y.d.y_2 node = (y.d.y_2)hm.get(l);
			
			if (node == null) {
				hull.a(hl);
			} else {
				int n = node.e();
				// pos only moves forward (0 to 1 or 2, 1 to 2 or 3, 2 to 3) when the walk turns:
				// in phase 0 a drop in l.a() jumps to 2 and a drop in l.if_() to 1.
				if (pos == 0 && l.a()-lastX < 0) {
					pos = 2;
				}
				if (pos == 0 && l.if_()-lastY < 0) {
					pos = 1;
				}
				if (pos == 1 && l.if_()-lastY > 0) {
					pos = 3;
				}
				if (pos == 1 && l.a()-lastX < 0) {
					pos = 2;
				}
				if (pos == 2 && l.if_()-lastY > 0) {
					pos = 3;
				}
				
				// Each phase picks the nearer of two bounds; with left 0 and bottom 100, the
				// phase-0 point (5, 90) has 5 < 10 and gets side 0, while (20, 90) gets side 1.
				if (pos == 0) {
					if ((l.a()-left) < (bottom-l.if_())) {
						side = 0; 
					} else {
						side = 1;
					}
				}
				if (pos == 1) {
					if ((right-l.a()) < (bottom-l.if_())) {
						side = 2;
					} else {
						side = 1;
					}
				}
				if (pos == 2) {
					if ((right-l.a()) < (l.if_()-top)) {
						side = 2;
					} else {
						side = 3;
					}
				}
				if (pos == 3) {
					if ((l.a()-left) < (l.if_()-top)) {
						side = 0; 
					} else {
						side = 3;
					}
				}
				if ( contained[n] == false) {
					contained[n] = true;
					y.d.y_2 newNode = g.try__2();
					placedNodes.add(newNode);
					g.a(newNode, nx, ny);
					// Phase-0 ports on side 0 wait in specialList and are added to list 0 only
					// after the walk, behind the nodes inserted there with int_.
					if (pos == 0 && side == 0) {
						specialList.add(newNode);
					} else {
						encArray[side].int_(newNode);
					}
					if (side == 0) {
						g.for__5(newNode, left-dx, l.if_());
					}
					if (side == 1) {
						g.for__5(newNode, l.a(), bottom+dy);
					}
					if (side == 2) {
						g.for__5(newNode, right+dx, l.if_());
					}
					if (side == 3) {
						g.for__5(newNode, l.a(), top-dy);
					}
					g.for__6(g.a(newNode, node), l);
				} else {
					hull.a(hl);
				}
			}
			lastX = l.a();
			lastY = l.if_();
			hl = hull.do__2(hl);
		}
		
		y.d.g elc2 = specialList.a();
		while (elc2.do_()) {
			encArray[0].add(elc2.for_());
			elc2.if_();
		}

		// one corner node per side closes the surrounding cycle
		for (int i = 0; i < 4; ++i) {
			y.d.y_2 node = g.try__2();
			placedNodes.add(node);
			g.a(node, nx, ny);
			encArray[i].int_(node);
			encArray[(i+1)%4].do_(node);
			if (i == 0) {
				g.for__5(node, left-dx, bottom+dy);
			}
			if (i == 1) {
				g.for__5(node, right+dx, bottom+dy);
			}
			if (i == 2) {
				g.for__5(node, right+dx, top-dy);
			}
			if (i == 3) {
				g.for__5(node, left-dx, top-dy);
			}
		}
		
		// Each list holds at least two corners, so nc2.c() gives a first node, and a list of k
		// nodes gets k-1 calls to g.a.
		y.d.y_2 last = null;
		for (int i = 0; i < 4; ++i) {
			y.d.e nc2 = encArray[i].f();
			last = nc2.c();
			nc2.if_();
			while (nc2.do_()) {
				y.d.y_2 current = last;
				last = nc2.c();
				g.a(current, last);
				nc2.if_();
			}
		}
	}
	
	public void clearPlaced(y.c.bh g) {
		y.d.e nc = placedNodes.f();
		while (nc.do_()) {
			g.if__3(nc.c());
			nc.if_();
		}
	}

}
