/*
 * Wraps an operation for publishing. The source and target are read from the operation on each
 * call, and writeTo appends one action element per call, with the operation's string form as its
 * description.
 */
package com.miretra.foundation.restructuring.model;

import com.miretra.foundation.restructuring.Operation;

import org.jdom2.Element;

/**
 * A stored action as published to an IDE plug-in: its description and the mapping from source to
 * target it makes.
 */
public class Action {

	private final Operation op;

	public Action(Operation op) {
		this.op = op;
	}

	public String getSource() {
		return op.getSource();
	}

	public String getTarget() {
		return op.getTarget();
	}

	/** Adds this action to e as an "action" element. */
	public void writeTo(Element e) {
		Element a = new Element("action");
		a.setAttribute("description", op.toString());
		a.setAttribute("source", getSource());
		a.setAttribute("target", getTarget());
		e.addContent(a);
	}
}
