/*
 * Keeps a history's operations in order, writes them to and reads them from a history element with
 * version and shared attributes, and counts which of them are applied. refresh stores the keys
 * last worked on and the applied hide operations; reset marks all steps unapplied and drops that
 * derived state.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.DefaultKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The recorded span of operations behind a history: the ordered operation list, its owner and flags,
 * and its XML form. Histories written by a newer program carry a higher version.
 */
public class Interval {

	/** Version of the actions format this program writes and reads. */
	public static final int VERSION = 3;

	public List operations = new ArrayList();
	protected List hiddenOps = new ArrayList();
	protected Object owner;
	protected boolean active;
	protected boolean todo;
	protected boolean shared;
	protected int version = VERSION;
	private DefaultKeys structure;

	public Interval() {
	}

	public Interval(Element e) {
		readXml(e);
	}

	protected void readXml(Element root) {
		String v = root.getAttributeValue("version");
		// A missing attribute counts as the current version; a non-numeric one makes parseInt
		// throw NumberFormatException.
		version = v != null ? Integer.parseInt(v) : VERSION;
		// Anything but a case-insensitive "true", including a missing attribute, reads as not
		// shared.
		shared = "true".equalsIgnoreCase(root.getAttributeValue("shared"));
		operations = ItemLookup.readAll(root);
	}

	public Element toXml() {
		Element root = new Element("history");
		// Writes the current VERSION, not the version read, so re-saving an older history stamps
		// it as current.
		root.setAttribute("version", Integer.toString(VERSION));
		root.setAttribute("shared", Boolean.toString(shared));
		ItemLookup.writeAll(root, operations);
		return root;
	}

	public int getVersion() {
		return version;
	}

	public void add(Operation op) {
		operations.add(op);
	}

	public int size() {
		return operations.size();
	}

	public Operation get(int i) {
		return (Operation) operations.get(i);
	}

	public boolean hasActions() {
		return !operations.isEmpty();
	}

	public List getAllOps() {
		// A copy, so callers can change the returned list without changing the history.
		return new ArrayList(operations);
	}

	public boolean isEmpty() {
		return operations.isEmpty();
	}

	/** Marks every operation unapplied, as before a fresh replay. */
	public void reset() {
		for (Iterator it = operations.iterator(); it.hasNext();)
			((Operation) it.next()).setApplied(false);
		hiddenOps.clear();
		structure = null;
	}

	public int getAppliedCount() {
		int n = 0;
		for (Iterator it = operations.iterator(); it.hasNext();)
			if (((Operation) it.next()).isApplied())
				n++;
		return n;
	}

	/** The i-th applied operation, in list order. */
	public Operation getApplied(int i) {
		for (Iterator it = operations.iterator(); it.hasNext();) {
			Operation op = (Operation) it.next();
			// i counts down only on applied operations; e.g. with applied flags true, false, true,
			// getApplied(1) returns the third.
			if (op.isApplied() && i-- == 0)
				return op;
		}
		throw new IndexOutOfBoundsException("No applied operation " + i);
	}

	/** Remembers the keys last worked on and recollects the applied hide operations. */
	public void refresh(DefaultKeys keys) {
		structure = keys;
		hiddenOps.clear();
		for (Iterator it = operations.iterator(); it.hasNext();) {
			Operation op = (Operation) it.next();
			// instanceof ArrayUtils picks the hide operations; ClearOperation is non-structural
			// too but not one of them.
			if (op.isApplied() && op instanceof ArrayUtils)
				hiddenOps.add(op);
		}
	}

	/** The keys this span was last applied to, or null before the first application. */
	public DefaultKeys getStructure() {
		return structure;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
}
