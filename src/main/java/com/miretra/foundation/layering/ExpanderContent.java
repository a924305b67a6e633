/*
 * Node content extended with an expander string. It counts as empty only when both parts are
 * empty.
 */
package com.miretra.foundation.layering;

/**
 * Content of a cell that can be expanded: the expander text and the node it expands.
 */
public class ExpanderContent extends NodeContent {

	private final String expander;

	public ExpanderContent(String expander, Object node) {
		super(node);
		this.expander = expander;
	}

	public String getExpander() {
		return expander;
	}

	@java.lang.Override
	public boolean isEmpty() {
		// When the node content is empty, an expander of only spaces still leaves it empty; a
		// non-blank expander never does.
		return super.isEmpty() && (expander == null || expander.trim().length() == 0);
	}
}
