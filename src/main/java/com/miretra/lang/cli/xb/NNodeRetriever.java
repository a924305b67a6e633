package com.miretra.lang.cli.xb;

import com.miretra.foundation.graph.d_2;
import com.miretra.foundation.graph.f_2;
import com.miretra.foundation.graph.g_2;
import com.miretra.foundation.graph.h_2;
import com.miretra.foundation.xb.c;
import com.miretra.foundation.xb.l;
import com.miretra.lang.cli.i;
import com.miretra.lang.cli.j;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NNodeRetriever {

	protected final m source;
	protected final h_2 graph;

	private final com.miretra.util.filters.Filter filter;

	private final Set excluded;

	private final Set notExcluded;

	public NNodeRetriever(m source) {
		super();
		this.source = source;
		this.graph = source.for_;
		this.filter = source.a.ao();
		// The sets exist only when there is a filter. isFiltered returns before reaching them when
		// filter is null.
		this.excluded = filter == null ? null : new HashSet();
		this.notExcluded = filter == null ? null : new HashSet();
	}

	public boolean isLite() {
		return false;
	}

	/**
	 * Remapped items are never filtered. Otherwise, when source.a.ar() is false, every item is
	 * filtered. Filter results are cached per item.
	 */
	public final boolean isFiltered(j itemID) {
		if (source.if_.containsKey(itemID)) // remapped
			return false;
		if (!source.a.ar())
			return true;
		if (filter == null)
			return false;
		if (this.notExcluded.contains(itemID))
			return false;
		if (this.excluded.contains(itemID))
			return true;

		// have to test the hardway
		boolean exclude = shouldExclude(itemID);
		if (exclude)
			excluded.add(itemID);
		else
			this.notExcluded.add(itemID);

		return exclude;
	}

	/**
	 * Test the hard way whether this item should be excluded.
	 */
	final boolean shouldExclude(j itemID) {
		// Names containing "<PrivateImplementationDetails>", in the item or in its a(), are always
		// excluded, even without a filter.
		if (itemID != null
				&& (itemID.int_().contains("<PrivateImplementationDetails>") || (itemID
						.a() != null && itemID.a().int_() != null && itemID
						.a().int_().contains("<PrivateImplementationDetails>")))) {
			return true;
		}

		if (filter == null)
			return false;
		return filter.a(itemID.toString().replace('/', '.'));
	}

	/**
	 * Returns the node corresponding to <code>item</code>, creating it if it
	 * does not exist yet.
	 * 
	 * @param retrieveAdjacent
	 *            if true, the node is retrieved regardless of filtering and
	 *            marked as defined; otherwise filtered items yield null.
	 */
	protected g_2 retrieve(a item, boolean retrieveAdjacent) {
		// The filter applies only to referenced items. Defined items skip it.
		if (!retrieveAdjacent  && isFiltered(item.c4()))
			return null;

		g_2 n = this.graph.if__5(item.c5().h());

		if (n == null) { // create a new entry
			if (shouldExclude(item.c4()))
				return null;

			n = this.graph.do__3(item.c5());
	
			if (!retrieveAdjacent)
				item.c5().new_((byte) 1);
		} else {
			// The stored item is used instead, so the flag below is set on the node's own item.
			item = (a) n.a6;
		}

		if (retrieveAdjacent)
			item.c5().new_((byte) 0);

		return n;
	}

	protected void link(g_2 from, g_2 to, int kind) {
		l.a(from, to, kind);
	}

	protected void postProcess() {
		// The node list is copied because the passes below remove nodes while iterating.
		for (Iterator i = new ArrayList(graph.g()).iterator(); i.hasNext();)
			e.do_((g_2) i.next(), true);
		removeInnerClassNodes();
		purgeMissingInherited();
	}

	/**
	 * Removes any nodes (and all their edges) which have names implying they are
	 * inner classes. Also moves any inner classes of methods or fields over to the
	 * outer method or field, and then deletes them.
	 */
	private void removeInnerClassNodes() {
		for (Iterator i = new ArrayList(graph.g()).iterator(); i.hasNext();) {

			g_2 n = (g_2) i.next();

			if (n.a6 instanceof p) {
				p realm = (p) n.a6;
				if (realm.dn.int_().indexOf('$') != -1) {
					// Fields with '$' are removed without passing on their edges.
					if (realm instanceof f) { // don't link members
						n.aG();
						continue;
					}
					// inner class, pass up members
					d_2 iter = n.int_(0);

					while (iter.if_()) {
						f_2 e = iter.a();
						linkMembers(n, e.bj);
					}
					n.aG();
				}
			}

		}
	}

	/**
	 * For each node with cX() whose base is unresolved, edges move to the first inherited match
	 * found, and the node is then removed.
	 */
	private void purgeMissingInherited() {
		for (Iterator i = new ArrayList(graph.g()).iterator(); i.hasNext();) {
			g_2 n = (g_2) i.next();
			if (n.a6 instanceof p) {
				p realm = (p) n.a6;
				if (realm.cX()) {
					g_2 base = graph.if__5(realm.c4());
					if (base == null) {
						System.err
								.println("WARNING: Logic error purging missing inherited members on "
										+ n);
						continue;
					}

					if (isResolved(base))
						continue;

					// base node is unresolved; relink to an inherited member if any
					g_2 subBase = findInheritedNode(base, realm.dn);
					if (subBase != null) {
						linkMembers(n, subBase);
					}
					n.aG();
				}
			}
		}
	}

	/**
	 * Depth-first search over edges of kind 1 and 2, the extends and implements links. It returns
	 * the first match whose cX() is false.
	 */
	private g_2 findInheritedNode(g_2 n, i item) {
		d_2 li = n.int_(0);
		while (li.if_()) {
			f_2 outward = li.a();
			if (!outward.case_(1)
					&& !outward.case_(2))
				continue;

			g_2 target = outward.bj;
			h baseNode = ((h) target.a6);

			i name = new i(baseNode.c4(), item);
			g_2 candidate = graph.if__5(name);
			if (candidate != null
					&& !((p) candidate.a6)
							.cX())
				return candidate;

			candidate = findInheritedNode(target, item);
			if (candidate != null)
				return candidate;

		}
		return null;
	}

	private boolean isResolved(g_2 n) {
		c realm = (c) n.a6;
		if (realm.cX()
				|| realm.cW())
			return true;
		else
			return false;
	}

	/**
	 * Re-creates each int_(1) edge with e.bk as the source and targetNode as the target, keeping
	 * its kind.
	 */
	private void linkMembers(g_2 fromNode, g_2 targetNode) {

		d_2 i = fromNode.int_(1);
		while (i.if_()) {
			f_2 e = i.a();
			link(e.bk, targetNode, e.aN());
		}
	}

}
