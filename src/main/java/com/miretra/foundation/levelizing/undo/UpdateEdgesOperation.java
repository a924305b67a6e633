/*
 * Runs as a layering event on the map's root model and works out the links of every layer again
 * from the edges of a view's graph. execute picks the view, which is the helper's when it has one
 * and otherwise the map's context. For each layer it may refresh the layer, filters each edge by
 * the map's edge filter, by newness and by the source set, and resolves the edges that pass into
 * the layer. Last it calls hideImplied, which sets each link's suppressed flag by the map's
 * closure option. Cells never change, so no new levelizing is asked for.
 */
package com.miretra.foundation.levelizing.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.EdgeKinds;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayerDependency;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.engine.RestructuringHelper;

/**
 * Puts the dependencies of the restructuring's view onto the links of a structure map: each
 * dependency the map's edge filter accepts is resolved onto a link between the cells holding its
 * ends, and links implied by others are then hidden as the map's transitive closure option says.
 */
public class UpdateEdgesOperation extends LayeringEvent {

	private final LevelizedStructureMap map;
	private final RestructuringHelper helper;
	private final boolean reset;
	private final boolean newOnly;
	/**
	 * Null puts no limit on sources. Each edge's source is resolved through HiViewResolver before
	 * the membership test, so the collection must hold those resolved items.
	 */
	private final Collection<HiViewObject> sources;

	/**
	 * @param reset   drop the links worked out before, so that every dependency is resolved again
	 * @param newOnly take only the dependencies a restructuring added
	 * @param sources take only the dependencies leaving these items; all when null
	 */
	public UpdateEdgesOperation(LevelizedStructureMap map, RestructuringHelper helper, boolean reset,
			boolean newOnly, Collection<HiViewObject> sources) {
		this.map = map;
		this.helper = helper;
		this.reset = reset;
		this.newOnly = newOnly;
		this.sources = sources;
	}

	@Override
	public LayeringModel getModel() {
		return map.getRoot();
	}

	/**
	 * Links change, cells do not: no new levelizing is needed.
	 */
	@Override
	public boolean requiresRecalc() {
		return false;
	}

	@Override
	public String execute() {
		// The helper's view comes first, so a restructuring's view, not the map's own context,
		// supplies the edges whenever the helper has one.
		HiViewContext view = helper != null && helper.getView() != null ? helper.getView() : map.getContext();
		// A problem is returned as a message, not thrown; the normal path ends by returning null.
		if (view == null || view.getModel() == null) return "No view to take the dependencies from";
		DependencyFilter filter = map.getEdgeFilter();
		// forCode turns an unknown code into SHOW_ALL.
		TransitiveClosureOption closure = TransitiveClosureOption.forCode(map.getTransitiveClosure());
		for (int i = 0; i < map.getLayerCount(); i++) {
			RuntimeLayering layering = map.getLayer(i);
			// The refresh happens per layer, before any resolving. Without reset, dependencies are
			// resolved onto the links already there.
			if (reset) map.refresh(layering);
			// The whole view graph is scanned once per layer, so the cost grows with the number of
			// layers times the number of edges.
			for (EdgeIterator it = view.getModel().graph.getEdges(); it.hasNext();) {
				Edge e = it.next();
				// The three tests are independent, and an edge is resolved only when it passes all
				// of them.
				if (filter != null && !filter.accepts(e, 1)) continue;
				if (newOnly && !EdgeKinds.isNew(e)) continue;
				if (sources != null && !sources.contains(HiViewResolver.resolve(e.from))) continue;
				layering.resolveDependency(new LayerDependency(e));
			}
			// This runs only after all edges of the layer are resolved, because whether a link is
			// implied depends on the full set of links.
			hideImplied(layering, closure);
		}
		return null;
	}

	/**
	 * Shows every link, then hides, one at a time, each link whose target its source still reaches
	 * through other shown links, so what reaches what stays as it was.
	 */
	static void hideImplied(RuntimeLayering layering, TransitiveClosureOption closure) {
		// Only LockableLink instances among the outgoing links of the cells from getCells(true,
		// false) are collected; links of other types are never touched.
		List<LockableLink> links = new ArrayList<LockableLink>();
		for (Iterator c = layering.getCells(true, false).iterator(); c.hasNext();) {
			for (Iterator l = ((Cell) c.next()).outgoingLinks(); l.hasNext();) {
				Object link = l.next();
				if (link instanceof LockableLink) links.add((LockableLink) link);
			}
		}
		// Every link is shown again first, so the result does not depend on earlier runs. A link
		// hidden before comes back once the links that implied it are gone.
		for (LockableLink link : links) link.setSuppressed(false);
		if (closure == TransitiveClosureOption.SHOW_ALL) return;
		for (LockableLink link : links) {
			// Under KEEP_LOCKED a locked link is never hidden, but it still counts as a path when
			// other links are tested.
			if (closure == TransitiveClosureOption.KEEP_LOCKED && link.isLocked()) continue;
			// Self-links are skipped. Because reaches ignores links already suppressed, the order
			// of hiding matters. Example with a→b, b→c, a→c: a→c is hidden since a reaches c
			// through b. a→b and b→c stay, because with a→c hidden no other path is left.
			if (link.from != link.to && reaches(links, link)) link.setSuppressed(true);
		}
	}

	/** Whether the link's source reaches its target through shown links other than the link. */
	private static boolean reaches(List<LockableLink> links, LockableLink skip) {
		// Breadth-first search from the link's source over shown links, leaving out the link
		// itself; the seen set stops cycles from looping. Each step scans the whole list, so one
		// search costs about cells times links.
		Set<Cell> seen = new HashSet<Cell>();
		LinkedList<Cell> open = new LinkedList<Cell>();
		open.add(skip.from);
		seen.add(skip.from);
		while (!open.isEmpty()) {
			Cell at = open.removeFirst();
			for (LockableLink l : links) {
				if (l == skip || l.isSuppressed() || l.from != at) continue;
				// The target is checked when an edge is followed, not when a cell is dequeued, so
				// any other path ends the search at once.
				if (l.to == skip.to) return true;
				if (seen.add(l.to)) open.add(l.to);
			}
		}
		return false;
	}
}
