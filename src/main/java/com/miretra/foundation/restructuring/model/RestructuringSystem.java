/*
 * Holds a project's action list as an OperationHistory, an enabled option, two optional flatten
 * labels and a list of plans, of which one may be active. It is read from and written to jdom2
 * elements, but the history works with the older jdom API, so toJdom1 and toJdom2 copy elements
 * across. getActionSet, findSandbox and getRestructurer each build a new wrapper over the one
 * history per call.
 */
package com.miretra.foundation.restructuring.model;

import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.core.ActionSet;
import com.miretra.foundation.restructuring.core.Restructurer;
import com.miretra.foundation.restructuring.engine.Sandbox;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.plan.RestructurePlan;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * The restructuring of a project: its action list (stored as the "restructuring" element of the
 * project or of actions.xml), whether it is enabled, and the labels of the flatten actions.
 */
public class RestructuringSystem {

	/** Whether the actions are used when the model is built. */
	public static class Options {

		private boolean enabled = true;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	protected OperationHistory history;
	protected final Options options = new Options();
	protected String flattenToEntityLabel;
	protected String flattenToLeafFolderLabel;
	/**
	 * Starts with one empty plan, but none is active until setActivePlan is called, so a new
	 * system runs no plan steps.
	 */
	protected final List<RestructurePlan> plans = new ArrayList<RestructurePlan>();
	protected RestructurePlan activePlan;

	public RestructuringSystem() {
		// A new system starts with a history named Default, so hasActions and size have a history
		// to ask.
		history = new OperationHistory("Default");
		plans.add(new RestructurePlan());
	}

	public RestructuringSystem(String flattenToEntityLabel, String flattenToLeafFolderLabel) {
		this();
		this.flattenToEntityLabel = flattenToEntityLabel;
		this.flattenToLeafFolderLabel = flattenToLeafFolderLabel;
	}

	/** Reads a "restructuring" element; the labels stored in it are kept unless it has none. */
	public RestructuringSystem(Element e, String flattenToEntityLabel, String flattenToLeafFolderLabel) {
		this(flattenToEntityLabel, flattenToLeafFolderLabel);
		// Only the exact value false disables the actions; a missing or other value leaves them
		// enabled. For example, enabled="FALSE" keeps them on.
		options.setEnabled(!"false".equals(e.getAttributeValue("enabled")));
		// An attribute present in the element, even an empty one, replaces the label passed in; an
		// absent one keeps it.
		if (e.getAttributeValue("flatten-entity") != null)
			this.flattenToEntityLabel = e.getAttributeValue("flatten-entity");
		if (e.getAttributeValue("flatten-leaf-folder") != null)
			this.flattenToLeafFolderLabel = e.getAttributeValue("flatten-leaf-folder");
		Element h = e.getChild("history");
		if (h != null) {
			history = new OperationHistory(toJdom1(h));
			// Each operation is set up right after reading, then the undo index is updated once
			// over the whole list.
			for (Iterator it = history.getAllOps().iterator(); it.hasNext();)
				((Operation) it.next()).setup();
			history.updateUndoIndex();
		}
	}

	public RestructuringSystem(Element e) {
		this(e, null, null);
	}

	public boolean hasActions() {
		return history.hasActions();
	}

	/** The number of actions. */
	public int size() {
		return history.size();
	}

	public boolean isEnabled() {
		return options.isEnabled();
	}

	public Options getOptions() {
		return options;
	}

	public RestructurePlan getPlan(int i) {
		return plans.get(i);
	}

	/** The plan whose committed steps run on the next model built. */
	public RestructurePlan getActivePlan() {
		return activePlan;
	}

	public void setActivePlan(RestructurePlan plan) {
		this.activePlan = plan;
	}

	public OperationHistory getHistory() {
		return history;
	}

	public ActionSet getActionSet() {
		return new ActionSet(history);
	}

	/** The action list of the given name, to try on a view of its own; null when there is none. */
	public Sandbox findSandbox(String name) {
		// Only the current history's own name matches; a null or other name gives null. For
		// example, findSandbox("Default") on a new system returns a sandbox over its history.
		return name != null && name.equals(history.getName()) ? new Sandbox(name, history) : null;
	}

	public Restructurer getRestructurer() {
		return new Restructurer(history);
	}

	/** The restructurer, which also lists the actions for a view. */
	public Restructurer getActionProcessor() {
		return getRestructurer();
	}

	/**
	 * The element to store: with all, every action; otherwise the actions whose last application
	 * did not fail.
	 */
	public Element toElement(String tag, boolean all) {
		Element e = new Element(tag);
		e.setAttribute("enabled", Boolean.toString(options.isEnabled()));
		if (flattenToEntityLabel != null)
			e.setAttribute("flatten-entity", flattenToEntityLabel);
		if (flattenToLeafFolderLabel != null)
			e.setAttribute("flatten-leaf-folder", flattenToLeafFolderLabel);
		OperationHistory stored = history;
		// When all is false, a new history with the same name and view name collects, in order,
		// the operations that have no problem.
		if (!all) {
			stored = new OperationHistory(history.getName(), history.getViewName());
			for (Iterator it = history.getAllOps().iterator(); it.hasNext();) {
				Operation op = (Operation) it.next();
				// Example: five operations, two of which hold a problem, store three.
				if (op.getProblem() == null)
					stored.add(op);
			}
		}
		e.addContent(toJdom2(stored.toXml()));
		return e;
	}

	static org.jdom.Element toJdom1(Element e) {
		try {
			// The element is printed as text and parsed again by the other jdom version, which
			// gives a detached copy. A parse failure becomes an IllegalArgumentException.
			return new org.jdom.input.SAXBuilder().build(new StringReader(new XMLOutputter().outputString(e))).detachRootElement();
		} catch (org.jdom.JDOMException | IOException ex) {
			throw new IllegalArgumentException("Unreadable restructuring: " + ex.getMessage(), ex);
		}
	}

	static Element toJdom2(org.jdom.Element e) {
		try {
			return new SAXBuilder().build(new StringReader(new org.jdom.output.XMLOutputter().outputString(e))).detachRootElement();
		} catch (org.jdom2.JDOMException | IOException ex) {
			throw new IllegalArgumentException("Unwritable restructuring: " + ex.getMessage(), ex);
		}
	}
}
