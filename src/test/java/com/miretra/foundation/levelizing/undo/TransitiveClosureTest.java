/*
 * Builds a three-row layering from a graph where p.a uses p.b, p.b uses p.c, and p.a also uses p.c
 * directly. It then runs UpdateEdgesOperation.hideImplied with different TransitiveClosureOption
 * values and reads each link's suppressed flag. The links and link helpers collect the outgoing
 * LockableLinks of every cell and find one by its end cells' names.
 */
package com.miretra.foundation.levelizing.undo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.PhysicalLayeringSystem;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.xb.XbSettings;

/** Links implied by others are hidden as the transitive closure option says. */
class TransitiveClosureTest {

	static RuntimeLayering chain() throws Exception {
		Graph g = new Graph();
		NodeKey a = g.addNode("p.a.X"), b = g.addNode("p.b.X"), c = g.addNode("p.c.X");
		a.addEdgeTo(b);
		b.addEdgeTo(c);
		// The direct a-to-c edge is the one a then b then c already implies.
		a.addEdgeTo(c);
		PhysicalLayeringSystem sys = new PhysicalLayeringSystem(null);
		sys.loadSpec(new SAXBuilder().build(new StringReader("<grid-set sep='.'><grid name='P'>"
				+ "<row><cell name='a' pattern='p.a.*'/></row><row><cell name='b' pattern='p.b.*'/></row>"
				+ "<row><cell name='c' pattern='p.c.*'/></row></grid></grid-set>")).getRootElement());
		sys.build(new XbSettings(g, null), null);
		return sys.getRuntimeLayering(0);
	}

	static List<LockableLink> links(RuntimeLayering l) {
		List<LockableLink> res = new ArrayList<LockableLink>();
		// getCells(true, false) supplies every cell, and each cell's outgoingLinks is drained into
		// one list, giving one link per cell pair used.
		for (Iterator c = l.getCells(true, false).iterator(); c.hasNext();)
			for (Iterator i = ((Cell) c.next()).outgoingLinks(); i.hasNext();) res.add((LockableLink) i.next());
		return res;
	}

	static LockableLink link(RuntimeLayering l, String from, String to) {
		for (LockableLink k : links(l))
			if (k.from.getName().equals(from) && k.to.getName().equals(to)) return k;
		// A missing link fails the test with the names it looked for.
		throw new AssertionError("no link " + from + " -> " + to);
	}

	@Test
	void impliedLinkIsHiddenUnlessAllAreShownOrItIsLocked() throws Exception {
		RuntimeLayering l = chain();
		assertEquals(3, links(l).size());
		// With VALUES[2], only the implied a-to-c link is suppressed; the two chain links stay
		// shown.
		UpdateEdgesOperation.hideImplied(l, TransitiveClosureOption.VALUES[2]);
		assertTrue(link(l, "a", "c").isSuppressed());
		assertFalse(link(l, "a", "b").isSuppressed());
		assertFalse(link(l, "b", "c").isSuppressed());
		// Locking a-to-c and running KEEP_LOCKED leaves it shown although it is still implied.
		link(l, "a", "c").setLocked(true);
		UpdateEdgesOperation.hideImplied(l, TransitiveClosureOption.KEEP_LOCKED);
		assertFalse(link(l, "a", "c").isSuppressed());
		// SHOW_ALL clears suppression on every link.
		UpdateEdgesOperation.hideImplied(l, TransitiveClosureOption.SHOW_ALL);
		for (LockableLink k : links(l)) assertFalse(k.isSuppressed());
	}
}
