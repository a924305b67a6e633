/*
 * Mirrors a graph into itself: the constructor creates one element per source node and edge and
 * records each pair in two HashMaps, originals (copy to source) and copies (source to copy). The
 * getters and transfer methods read these maps to move per-element values or edge lists across.
 */
package app.graph;

import java.util.HashMap;
import java.util.Map;

class GraphCopy extends y.d.d {

	Map copies;
	Map originals = new HashMap();

	public GraphCopy(y.d.d g) {
		copies = new HashMap();
		for (y.d.e nc = g.b(); nc.do_(); nc.if_()) {
			y.d.y_2 copy = try__2();
			originals.put(copy, nc.c());
			copies.put(nc.c(), copy);
		}

		// Edges come after all nodes, because each copied edge looks up both endpoint copies in
		// copies.
		for (y.d.z ec = g.int__3(); ec.do_(); ec.if_()) {
			y.d.h orig = ec.f();
			y.d.h copy = a((y.d.y_2) copies.get(orig.j()), (y.d.y_2) copies.get(orig.h()));
			originals.put(copy, orig);
			copies.put(orig, copy);
		}
	}

	public y.d.y_2 getOriginal(y.d.y_2 copy) {
		return (y.d.y_2) originals.get(copy);
	}

	public y.d.y_2 getCopy(y.d.y_2 original) {
		return (y.d.y_2) copies.get(original);
	}

	public y.d.h getOriginalEdge(y.d.h copy) {
		return (y.d.h) originals.get(copy);
	}

	public y.d.h getCopyEdge(y.d.h original) {
		return (y.d.h) copies.get(original);
	}

	public void transferData(y.d.g cursor, y.d.k orig, y.d.m copy) {
		while (cursor.do_()) {
			Object item = cursor.for_();
			copy.a(item, orig.a(originals.get(item)));
			cursor.if_();
		}
	}

	public void transferMappedData(y.d.g cursor, y.d.k orig, y.d.m copy) {
		while (cursor.do_()) {
			Object item = cursor.for_();
			copy.a(item, orig.do_(originals.get(item)));
			cursor.if_();
		}
	}

	/**
	 * Keys go through copies, so this cursor must yield source elements, unlike the two methods
	 * above, which expect copied ones.
	 */
	public void transferCopyData(y.d.g cursor, y.d.k orig, y.d.m copy) {
		while (cursor.do_()) {
			Object item = cursor.for_();
			copy.a(item, orig.a(copies.get(item)));
			cursor.if_();
		}
	}

	public y.d.a toOriginalEdges(y.d.a copy) {

		y.d.a orig = new y.d.a();
		y.d.z ec = copy.c();

		while (ec.do_()) {
			orig.add(getOriginalEdge(ec.f()));
			ec.if_();
		}
		return orig;
	}

}
