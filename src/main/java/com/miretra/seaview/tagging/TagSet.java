/*
 * Collects the objects chosen by a tag spec, a selection or a source locator into a set, by
 * passing itself to TagUtils.apply as the visitor whose visit callbacks add each object. Layout
 * cells are turned into their view nodes, and lockable links into the targets of their ends.
 * Graphs, notation items and other objects are ignored. Query methods then check whether the set
 * holds a resolvable view node or a graph element.
 */
package com.miretra.seaview.tagging;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LinkEnd;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.notation.Notation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.tagging.TagSource;
import com.miretra.seaview.tagging.TagSpec;
import com.miretra.seaview.tagging.TagUtils;
import com.miretra.seaview.tagging.Taggable;

import java.util.HashSet;
import java.util.List;

/**
 * Set of the objects collected by visiting tag specs.
 * 
 */
public class TagSet extends HashSet implements Taggable {

	/**
	 * Taggers read this to reach all views of the tagged model.
	 */
	public final ModelLoader context;

	public TagSet(ModelLoader context) {
		this.context = context;
	}

	/**
	 * @param source
	 *            the source whose spec is added
	 */
	public void addFromSource(TagSource source) {
		addFromSpec(source.getSpec());
	}

	/** Adds the items selected in the source. */
	public void addFromSource(com.miretra.seaview.selection.SelectionSource source) {
		com.miretra.seaview.selection.Selection selection = source.getSelection();
		// A null selection adds nothing.
		if (selection != null)
			TagUtils.apply(selection.getItems(), this);
	}

	/** Adds what the view would show the source of (its spec). */
	public void addFromSource(com.miretra.seaview.source.SourceLocator source) {
		addFromSpec(source.getSpec());
	}

	public void addFromSpec(TagSpec tagSpec) {
		// A null spec is skipped, so a source without a spec leaves the set unchanged.
		if (tagSpec != null) {
			TagUtils.apply(tagSpec, this);
		}
	}

	@Override
	public void visitObject(HiViewObject glass) {
		// Adding an object that is already present leaves the set unchanged.
		add(glass);
	}

	@Override
	public void visitEdge(Edge child) {
		add(child);
	}

	@Override
	public void visitLink(HiViewLink glass) {
		add(glass);
	}

	@Override
	public void visitPair(PairBase pair) {
		add(pair);
	}

	@Override
	public void visitCell(LayoutCell cell) {
		// Only a cell without a source node is broken into its members. A cell that has one is
		// represented by that node alone, and its child cells are not visited.
		if (cell.getSource() == null || cell.getSource().getHiNode() == null) {
			for (Object member : cell.getMembers()) {
				HiViewObject hv = HiViewResolver.resolve(member);
				if (hv != null) {
					add(hv);
				} else {
					// Members that cannot be resolved are logged and skipped, not added.
					HeadwayLogger.info("Couldn't retrieve HiNode associated with LSRCell");
				}
			}
			// if the cell is expanded, then the children need to be visited, too.
			if (cell.isExpanded()) {
				// The recursion applies the same rule to each child cell, so nested expanded cells
				// are flattened as well.
				for (LayoutCell c : (List<LayoutCell>) cell.getLayout().getCells()) {
					visitCell(c);
				}
			}
		} else {
			add(cell.getSource().getHiNode());
		}

	}

	@Override
	public void visitLockableLink(LockableLink link) {
		for (LinkEnd targetEnd : (List<LinkEnd>) link.getLinkEnds()) {
			// Only the target of each end is added, never the link itself.
			add(targetEnd.target);
		}
	}

	@Override
	public void visitGraph(CollabGraph therest) {
		// not yet required
	}

	@Override
	public void visitItem(Notation therest) {
		// not yet required
	}

	@Override
	public void visitOther(Object o) {
		// not yet required
	}

	@Override
	public boolean excludeObject(HiViewObject candidate) {
		// Never excludes a candidate, so every visited object is kept.
		return false;
	}

	public HiViewObject firstNode() {
		// HashSet has no defined order, so when several entries resolve, which node is returned is
		// not fixed. Null means no entry resolves.
		for (Object o : this) {
			HiViewObject hiView = HiViewResolver.resolve(o);
			if (hiView != null) {
				return hiView;
			}
		}
		return null;
	}

	public boolean hasNode() {
		for (Object o : this) {
			HiViewObject hiView = HiViewResolver.resolve(o);
			if (hiView != null) {
				return true;
			}
		}
		return false;
	}

	public boolean hasGraphElement() {
		for (Object o : this) {
			// Plain view objects do not count here; only edges, pairs and links do.
			if (o instanceof Edge || o instanceof PairBase || o instanceof HiViewLink) {
				return true;
			}
		}
		return false;
	}

}
