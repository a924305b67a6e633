/*
 * Defines the life cycle every step shares: apply picks the keys, runs doApply and records the
 * error and applied flag; revert runs doRevert only on an applied step and clears the flag on
 * success. An operation read from XML holds its element in setupData, and setup, writeXml and
 * getSource turn it into fields on first need, so subclass fields may be empty until then.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.HiViewObject;

import org.jdom.Element;

/**
 * One recorded restructuring step. Nodes are held as chains (paths of names), so an
 * operation read back from XML is replayed on a freshly built model; a step whose node is gone
 * reports an error and changes nothing.
 */
public abstract class Operation {

	public String opName;
	protected boolean applied;
	protected NodePlacer savedState;
	/** The XML this operation was read from, until setup() has taken its values. */
	protected Element setupData;
	protected DefaultKeys keys;
	/** Why the last application failed, or null. */
	protected String problem;

	protected Operation(String opName) {
		this.opName = opName;
	}

	/** The type name written to XML and looked up by ItemLookup.fromXml. */
	protected abstract String getType();

	/** Changes the model; returns an error message, or null when applied. */
	protected abstract String doApply(DefaultKeys keys);

	/** Reverses doApply; returns an error message, or null. */
	protected abstract String doRevert(DefaultKeys keys);

	protected abstract void writeData(Element e);

	protected abstract void readData(Element e);

	/** Structural operations change the tree; the others (hides) only filter it. */
	public boolean isStructural() {
		return true;
	}

	public final String apply(DefaultKeys keys, DefaultKeys structure) {
		// The first keys win over structure; the chosen keys are kept so a later revert works on
		// the same model.
		this.keys = keys != null ? keys : structure;
		if (this.keys == null)
			return "No model to apply " + this + " to";
		String error = doApply(this.keys);
		// Overwritten on every try, so a success clears an earlier error.
		problem = error;
		if (error == null)
			applied = true;
		return error;
	}

	public final String revert(DefaultKeys structure, boolean quiet) {
		// structure only matters when no apply has stored keys.
		DefaultKeys k = keys != null ? keys : structure;
		// With quiet true a step that is not applied counts as reverted, which is how
		// CompoundOperation.revertAll skips it.
		if (!applied)
			return quiet ? null : "Not applied: " + this;
		String error = doRevert(k);
		if (error == null)
			applied = false;
		return error;
	}

	/** Reverts the operation if it is applied, ignoring a failure. */
	public void undo() {
		if (applied)
			revert(keys, true);
	}

	/** Takes the values of the XML this operation was read from. */
	public void setup() {
		if (setupData != null) {
			Element data = setupData;
			// Cleared before readData, so setup reads the element once and later calls do nothing.
			setupData = null;
			readData(data);
		}
	}

	/** Why the last application failed, or null when it applied or has not been tried. */
	public String getProblem() {
		return problem;
	}

	public Element getSetupData() {
		return setupData;
	}

	/** Operations apply forwards on replay. */
	public boolean shouldApply() {
		return true;
	}

	public boolean isApplied() {
		return applied;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}

	public void markApplied(boolean applied) {
		this.applied = applied;
	}

	public NodePlacer getSavedState() {
		return savedState;
	}

	public void setSavedState(NodePlacer savedState) {
		this.savedState = savedState;
	}

	public Element writeXml(Element e) {
		// Setting up first makes an operation read from XML write its own values rather than empty
		// fields.
		if (setupData != null)
			setup();
		e.setAttribute("type", getType());
		e.setAttribute("name", opName);
		writeData(e);
		return e;
	}

	/** The item the operation works on, or null when it works on several. */
	protected abstract Chain subject();

	/** The qualified name of the item before the operation, as a mapping rule's source. */
	public String getSource() {
		if (setupData != null)
			setup();
		Chain c = subject();
		// With no single subject, e.g. a move of several items, the display name stands in for the
		// source.
		return c != null ? c.toString() : opName;
	}

	/** The qualified name of the item after the operation, as a mapping rule's target. */
	public String getTarget() {
		return getSource();
	}

	/** The mapping rule's source, as the action list export writes it. */
	public String getFrom() {
		return getSource();
	}

	/** The mapping rule's target, as the action list export writes it. */
	public String getTo() {
		return getTarget();
	}

	@Override
	public String toString() {
		return opName;
	}

	// --- nodes are held as chains of names, so they resolve on a rebuilt model ---

	/** The model object behind a node: every node of a codemap tree is one. */
	protected static HiViewObject obj(ViewNode node) {
		// A plain cast; a node of another class raises ClassCastException.
		return (HiViewObject) node;
	}

	/** The node the chain names in keys, or null when it is gone. */
	protected static ViewNode find(DefaultKeys keys, Chain chain) {
		// A null chain, e.g. an unset target, gives null just like a node that is gone.
		return chain != null ? chain.resolve(keys) : null;
	}

	protected static void writeChain(Element e, String tag, Chain chain) {
		Element c = new Element(tag);
		chain.writeXml("item", c);
		e.addContent(c);
	}

	protected static Chain readChain(Element e, String tag) {
		Element c = e.getChild(tag);
		// An absent child gives null, so optional parts such as a move target read back as unset.
		return c != null ? new Chain(c, "item") : null;
	}
}
