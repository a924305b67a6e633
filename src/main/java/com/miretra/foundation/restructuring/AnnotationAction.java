/*
 * Records an annotation change as a replayable step: the node is held as a chain, doApply resolves
 * it in the given keys, keeps the old text and sets the new one, and doRevert puts the old text
 * back on the node doApply stored. writeData and readData carry the chain and text through XML.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import org.jdom.Element;

/**
 * Sets the annotation text (attribute) of an item; undo puts back the previous text.
 */
public class AnnotationAction extends RestructuringTask {

	protected Chain item;
	protected String text;
	private String previous;

	public AnnotationAction(ViewNode node, String text) {
		super("Annotate " + node.getName(false));
		this.item = new Chain(node);
		this.text = text;
	}

	AnnotationAction() {
		super("annotate");
	}

	@Override
	protected Chain subject() {
		return item;
	}

	@Override
	protected String getType() {
		return "annotate";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		ViewNode node = find(keys, item);
		if (node == null)
			return "Cannot find " + item + ", so cannot apply \"" + opName + "\"";
		// A node without an attribute keeps null here, so a revert passes null back to
		// setAttribute.
		previous = node.hasAttribute() ? node.getAttribute() : null;
		node.setAttribute(text);
		result = node;
		return null;
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		result.setAttribute(previous);
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "source", item);
		e.setAttribute("text", text);
	}

	@Override
	protected void readData(Element e) {
		item = readChain(e, "source");
		text = e.getAttributeValue("text");
	}
}
