/*
 * Collects, for one edge, each diagram it breaks as a triple of the diagram name and the display
 * names of the two cells. violationToElement writes each triple out as an override element with
 * the edge's end names, weight and new flag. Equality and hash use only the navigatable names of
 * the two ends.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.layering.Cell;

/**
 * A model dependency found to break diagrams, for the IDE plug-in: it keeps each diagram it
 * breaks with the two cells concerned, and whether it is new against the baseline. Two of them are
 * equal when they join items of the same names, so runs over different graphs can be compared.
 */
public class VSEdgeAsDependency extends LayerDependency {

	private boolean isNew = false;
	/**
	 * Each entry holds the diagram name, the source cell name and the target cell name in that
	 * order, which violationToElement reads back by index.
	 */
	private final List<String[]> violations = new ArrayList<String[]>();

	public VSEdgeAsDependency(Edge edge) {
		super(edge);
	}

	void addViolation(String diagram, Cell from, Cell to) {
		// Keeps display names, so an entry holds no reference to the cells themselves.
		violations.add(new String[] { diagram, from.getDisplayName(), to.getDisplayName() });
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public boolean isNew() {
		return isNew;
	}

	public int numViolations() {
		return violations.size();
	}

	/**
	 * One violation as an <code>override</code> element: the items, the cells, the diagram, the
	 * weight and whether it is new.
	 */
	public Element violationToElement(int i) {
		String[] v = violations.get(i);
		Element e = new Element("override");
		e.setAttribute("source", getNavigatableSourceName());
		e.setAttribute("target", getNavigatableTargetName());
		e.setAttribute("diagram", String.valueOf(v[0]));
		e.setAttribute("from-cell", v[1]);
		e.setAttribute("to-cell", v[2]);
		e.setAttribute("weight", String.valueOf(getWeight()));
		e.setAttribute("new", String.valueOf(isNew));
		return e;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VSEdgeAsDependency)) return false;
		VSEdgeAsDependency d = (VSEdgeAsDependency) o;
		// Weight, the new flag and the recorded violations are ignored, so edges of different
		// graphs whose ends have the same names are equal.
		return getNavigatableSourceName().equals(d.getNavigatableSourceName())
				&& getNavigatableTargetName().equals(d.getNavigatableTargetName());
	}

	@Override
	public int hashCode() {
		// Combines the same two names that equals compares, so equal objects always get equal
		// hashes.
		return getNavigatableSourceName().hashCode() * 31 + getNavigatableTargetName().hashCode();
	}
}
