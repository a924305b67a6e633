/*
 * Chooses one of two icons for an edge from the name of its target: a name that contains an
 * opening parenthesis counts as a method.
 */
package com.miretra.widgets.icons;

import com.miretra.foundation.graph.Edge;

import javax.swing.Icon;

/**
 * Icons of dependencies (graph edges) out of an icon set: the icon of the kind of item a
 * dependency leads to, a method (a name with a parameter list) or a class.
 */
public class EdgeIcons {

	public static final String METHOD_ICON = "method.gif";

	public static final String CLASS_ICON = "class.gif";

	private final IconFactory icons;

	public EdgeIcons(IconFactory icons) {
		this.icons = icons;
	}

	public Icon getIcon(Edge edge) {
		// With no edge or no target there is no icon.
		if (edge == null || edge.to == null)
			return null;
		String name = edge.to.getName();
		// A null name falls to the class icon; for example "run()" gives method.gif and "Widget"
		// gives class.gif.
		return icons.getIconDef(name != null && name.indexOf('(') >= 0 ? METHOD_ICON : CLASS_ICON).getImageIcon();
	}
}
