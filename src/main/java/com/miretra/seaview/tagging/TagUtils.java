/*
 * Sends each object to the Taggable visit method for its kind. Model items are tested first, so an
 * object that is also an edge or link is visited as an item. The other kinds are tried in the
 * order edge, link, pair, cell, lockable link, graph, notation. Anything else is resolved to a
 * model node where it holds one, and is otherwise visited as other; null elements are skipped.
 */
package com.miretra.seaview.tagging;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.notation.Notation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Hands each object of a tag spec or collection to a {@link Taggable} by its kind.
 */
public final class TagUtils {

	private TagUtils() {
	}

	/** Visits the objects of the spec. */
	public static void apply(TagSpec spec, Taggable taggable) {
		// Passes the spec's read-only list; the overload copies it before the walk.
		apply(spec.getObjects(), taggable);
	}

	/**
	 * Visits each object of the collection; the collection may be the taggable's own (a tag set
	 * adding to itself), so a copy is walked.
	 */
	public static void apply(Collection<?> objects, Taggable taggable) {
		// Walking a copy lets visits add to the source collection without a
		// ConcurrentModificationException; objects added during the walk are not visited.
		for (Object o : new ArrayList<Object>(objects)) {
			if (o instanceof HiViewObject) {
				// Exclusion applies only to model items and resolved nodes; edges, links and the
				// other kinds are always visited.
				if (!taggable.excludeObject((HiViewObject) o)) {
					taggable.visitObject((HiViewObject) o);
				}
			} else if (o instanceof Edge) {
				taggable.visitEdge((Edge) o);
			} else if (o instanceof HiViewLink) {
				taggable.visitLink((HiViewLink) o);
			} else if (o instanceof PairBase) {
				taggable.visitPair((PairBase) o);
			} else if (o instanceof LayoutCell) {
				taggable.visitCell((LayoutCell) o);
			} else if (o instanceof LockableLink) {
				taggable.visitLockableLink((LockableLink) o);
			} else if (o instanceof CollabGraph) {
				taggable.visitGraph((CollabGraph) o);
			} else if (o instanceof Notation) {
				taggable.visitItem((Notation) o);
			} else if (o != null) {
				// a node of a graph view (or another holder of a model node) stands for the node it holds
				HiViewObject node = HiViewResolver.resolve(o);
				// A holder with no model node is not dropped: visitOther still receives the
				// original object.
				if (node == null) {
					taggable.visitOther(o);
				} else if (!taggable.excludeObject(node)) {
					taggable.visitObject(node);
				}
			}
		}
	}
}
