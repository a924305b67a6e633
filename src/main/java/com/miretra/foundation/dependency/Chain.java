/*
 * Records a view node as the list of names from just below the root down to the node. It finds
 * that node again by matching the names child by child from a view's root. A chain can be built
 * from a live node, or read from and written to XML with JDOM. The names, inclusive and moving
 * survive in XML, but the model does not and reads back as null.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;

/**
 * The path of names that finds a view node again in another build of the view.
 */
public class Chain {

	private final List<String> path = new ArrayList<String>();
	private final Object model;
	private final boolean inclusive;
	private final boolean moving;

	/** The path of names from the top of the view down to the node. */
	public Chain(ViewNode node) {
		this(node, null, true, false);
	}

	public Chain(ViewNode node, Object model) {
		this(node, model, true, false);
	}

	/**
	 * The path of the node in the model; inclusive takes in the node's own name (else the path
	 * ends at its parent), moving marks a chain whose node is to be moved.
	 */
	public Chain(ViewNode node, Object model, boolean inclusive, boolean moving) {
		this.model = model;
		this.inclusive = inclusive;
		this.moving = moving;
		HiViewObject n = (HiViewObject) node;
		// The node is cast to HiViewObject, so a ViewNode of any other kind throws
		// ClassCastException. A null node gives an empty path.
		if (!inclusive && n != null) {
			n = n.getParent();
		}
		// The root's name is never included, and add(0, …) prepends, so walking upward yields
		// top-down order. Example: for root/a/b/c, inclusive gives [a, b, c] and non-inclusive
		// gives [a, b].
		for (; n != null && !n.isRoot(); n = n.getParent()) {
			path.add(0, n.getName());
		}
	}

	/** Reads a chain written by {@link #writeXml(String, Element)} under the named child. */
	public Chain(Element parent, String name) {
		this.model = null;
		Element e = parent.getChild(name);
		// A missing element or attribute reads as inclusive true and moving false, the same
		// defaults the shorter constructors use.
		this.inclusive = e == null || !"false".equals(e.getAttributeValue("inclusive"));
		this.moving = e != null && "true".equals(e.getAttributeValue("moving"));
		if (e != null) {
			for (Object o : e.getChildren("name")) {
				path.add(((Element) o).getText());
			}
		}
	}

	public List<String> getPath() {
		return path;
	}

	public Object getModel() {
		return model;
	}

	public boolean isInclusive() {
		return inclusive;
	}

	public boolean isMoving() {
		return moving;
	}

	/** The node at the end of the path in the view, or null when a name is missing. */
	public HiViewObject resolve(HiViewContext view) {
		// An empty path resolves to the view root itself.
		HiViewObject n = view.root;
		for (String name : path) {
			HiViewObject next = null;
			// The first child with a matching name wins, so when siblings share a name, the
			// earliest one is chosen.
			for (HiViewObject c : n.getChildren()) {
				if (c.getName().equals(name)) {
					next = c;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			n = next;
		}
		return n;
	}

	/** The node at the end of the path in the view of the keys, or null. */
	public HiViewObject resolve(DefaultKeys keys) {
		return resolve(keys.structure);
	}

	/** Writes the chain as a child element of that name with one "name" element per step. */
	public void writeXml(String name, Element parent) {
		Element e = new Element(name);
		// Both flags are always written, so reading the element back restores them exactly.
		e.setAttribute("inclusive", String.valueOf(inclusive));
		e.setAttribute("moving", String.valueOf(moving));
		for (String step : path) {
			e.addContent(new Element("name").setText(step));
		}
		parent.addContent(e);
	}

	@Override
	public String toString() {
		// Example: [a, b, c] prints as a/b/c.
		return String.join("/", path);
	}
}
