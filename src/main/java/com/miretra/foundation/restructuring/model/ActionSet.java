/*
 * A RestructuringSystem read with no default flatten labels; getSequence returns a new core action
 * set over its history on each call.
 */
package com.miretra.foundation.restructuring.model;

import org.jdom2.Element;

/**
 * The actions stored in a depot (actions.xml), to replay in sequence on a model's view.
 */
public class ActionSet extends RestructuringSystem {

	public ActionSet(Element e) {
		super(e);
	}

	/** The actions in the order they replay. */
	public com.miretra.foundation.restructuring.core.ActionSet getSequence() {
		return getActionSet();
	}
}
