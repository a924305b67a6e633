/*
 * A link between two layout cells that gathers the model dependencies resolved onto it. The
 * inherited weight is kept as the sum of their weights. Flags record whether the user locked it,
 * whether it is suppressed and whether the runtime made it. The link can report its rule,
 * strictness and violation count, and can export itself as a JDOM "rule" element or as JSON
 * fields. dispose detaches it and empties it back to weight 0.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;

import javax.json.stream.JsonGenerator;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.ExportOptions;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringLink;

/**
 * A link between two layout cells standing for the model dependencies resolved onto it. A locked
 * link was fixed by the user and is kept as it is; an auto-created one was made by the runtime.
 */
public class LockableLink extends LayeringLink {

	/** Set when the runtime made this link. */
	public boolean autoCreated = false;
	private boolean locked = false;
	private boolean suppressed = false;
	/**
	 * Dependencies without duplicates, in the order added; addDependency and dispose keep weight
	 * equal to their summed weight.
	 */
	private final List dependencies = new ArrayList();

	public LockableLink(LayoutCell from, LayoutCell to) {
		super(from, to);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * A suppressed link is kept but neither shown nor counted.
	 */
	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	/**
	 * A strict link runs from a layer to the layer right beneath it, so it keeps even to a
	 * strict diagram.
	 */
	public boolean isStrict() {
		// Both ends must exist, the source must lie above the target by isLayeredAbove with true,
		// and neither cell may contain the other.
		return from != null && to != null && from.isLayeredAbove(to, true) && !from.contains(to) && !to.contains(from);
	}

	public boolean isGenerated() {
		return autoCreated;
	}

	/**
	 * The rule this link breaks or keeps to: the association of its source cell with its target
	 * cell.
	 */
	public RuntimeAssociation getRule() {
		// A new synthetic association is built on every call; it is not cached.
		return new RuntimeAssociation(from, to, true);
	}

	/**
	 * The link as a "rule" element: the names of its two cells, its weight and the number of its
	 * dependencies, and with the given export type above 0 the dependencies themselves.
	 */
	public org.jdom2.Element toElement(int exportType) {
		org.jdom2.Element e = new org.jdom2.Element("rule");
		// A missing end is written as an empty name rather than failing.
		e.setAttribute("from", from != null ? from.getDisplayName() : "");
		e.setAttribute("to", to != null ? to.getDisplayName() : "");
		e.setAttribute("weight", String.valueOf(getWeight()));
		e.setAttribute("dependencies", String.valueOf(dependencies.size()));
		// An export type of 0 or below writes only the summary attributes.
		if (exportType > 0) {
			for (int i = 0; i < dependencies.size(); i++) {
				org.jdom2.Element d = ((LSRDependency) dependencies.get(i)).toElement();
				// Dependencies that produce no element are left out, while the count attribute
				// still includes them.
				if (d != null)
					e.addContent(d);
			}
		}
		return e;
	}

	public Cell getSourceCell() {
		return from;
	}

	public Cell getTargetCell() {
		return to;
	}

	/**
	 * Records a model dependency resolved onto this link.
	 */
	public void addDependency(LSRDependency dep) {
		if (!dependencies.contains(dep)) {
			// The duplicate check keeps weight from double counting. For example, adding
			// dependencies of weight 2 and 3 gives 5; adding the weight-3 one again leaves 5.
			dependencies.add(dep);
			weight += dep.getWeight();
		}
	}

	public List getDependencies() {
		// Returns a copy, so callers cannot change the list behind the weight.
		return new ArrayList(dependencies);
	}

	/**
	 * The ends of the dependencies of this link, in the order they were added.
	 */
	public List getLinkEnds() {
		List res = new ArrayList();
		for (int i = 0; i < dependencies.size(); i++) {
			Object target = ((LSRDependency) dependencies.get(i)).getTarget();
			Object node = HiViewResolver.resolve(target);
			// Falls back to the raw target when it resolves to no view node.
			res.add(new LinkEnd(node != null ? node : target));
		}
		return res;
	}

	public int getDependencyCount() {
		return dependencies.size();
	}

	/**
	 * The number of dependencies of this link that break the layering: all of them when the
	 * source cell may not depend on the target cell, else none.
	 */
	public int getViolationCount() {
		if (from == null || to == null) return 0;
		// The verdict is all or nothing: a forbidden link with 4 dependencies reports 4, and an
		// allowed one reports 0.
		return from.allowsDependencyOn(to, false) ? 0 : dependencies.size();
	}

	/**
	 * Detaches the link from its cells and drops its dependencies.
	 */
	public void dispose() {
		// The link is removed through its source cell, then emptied so its weight reads 0.
		if (from != null) from.removeLink(this);
		dependencies.clear();
		weight = 0;
	}

	/**
	 * Writes the fields of this link into the current JSON object.
	 */
	public void writeJson(JsonGenerator gen, ExportOptions opts, boolean asOverride) {
		// Both ends are read without a null check here, unlike in toElement.
		gen.write("from", from.getId());
		gen.write("to", to.getId());
		gen.write("weight", getWeight());
		gen.write("locked", locked);
		// The auto-created flag is written only in override form.
		if (asOverride) gen.write("auto", autoCreated);
	}
}
