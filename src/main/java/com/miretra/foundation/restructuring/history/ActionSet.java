/*
 * Reads a stored action list from a jdom element. When the element has a history child, the
 * OperationHistory is built from it and its operations are set up at once, ready to replay.
 * Otherwise the set is unavailable and both getters return null.
 */
package com.miretra.foundation.restructuring.history;

import org.jdom.Element;

/**
 * The restructuring actions stored with a project (the "restructuring" element of actions.xml):
 * one action list, read back with its operations ready to replay on a freshly built model.
 */
public class ActionSet {

	private final OperationHistory history;

	/** Reads the set; a set element without a history is not available. */
	public ActionSet(Element e) {
		Element h = e.getChild("history");
		if (h != null) {
			history = new OperationHistory(h);
			history.setupOps();
		} else
			history = null;
	}

	public boolean isAvailable() {
		return history != null;
	}

	public OperationHistory getHistory() {
		return history;
	}

	/** The state of the stored list: whether it holds actions, its version. */
	public OperationHistory getState() {
		return history;
	}

	public Element toElement(String tag) {
		Element e = new Element(tag);
		// An unavailable set writes an empty element of the given tag.
		if (history != null)
			e.addContent(history.toXml());
		return e;
	}
}
