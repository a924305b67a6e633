package com.miretra.widgets;

/**
 * Something that names the help topic shown for it, and for the node selected in it.
 */
public interface HelpProvider {

	/** The help topic id, possibly null. */
	String getHelpId();

	/** The help topic id for the selected node, or null when this is not a node view. */
	String getNodeHelpId();
}
