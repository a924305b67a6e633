/*
 * Selects nodes of a view by a depth-first walk from the view's root, then sorts and truncates the
 * result. configure overwrites only the settings whose attributes are present. apply runs collect
 * and then the order and limit steps. The acceptor may be replaced at any time to change what
 * collect keeps.
 */
package com.miretra.foundation.filter;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeOrder;
import com.miretra.foundation.hiView.Scope;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jdom2.Element;

/**
 * Picks the items of a view that the acceptor (by default the scope) accepts, in the given order,
 * at most limit of them (no limit when 0). Containers are always searched; other items are
 * searched below only when the filter is recursive. Configured from an element: "mark",
 * "label-style", "limit" and "recursive".
 */
public class ItemFilter {

	/**
	 * Decides whether an item is picked.
	 */
	public interface Acceptor {
		boolean accept(HiViewObject node);
	}

	public final Scope scope;
	public final NodeOrder order;
	public Acceptor acceptor;
	public String mark = "*";
	public int labelStyle;
	public int limit;
	public boolean recursive;

	public ItemFilter(Scope scope, NodeOrder order) {
		this.scope = scope;
		this.order = order;
		// The default acceptor asks the scope, so each node is judged by Scope.accepts.
		this.acceptor = node -> ItemFilter.this.scope.accepts(node);
	}

	public void configure(Element config) {
		String v = config.getAttributeValue("mark");
		if (v != null) {
			this.mark = v;
		}
		v = config.getAttributeValue("label-style");
		if (v != null) {
			// A non-numeric value makes parseInt throw NumberFormatException, and the settings
			// read before it stay changed.
			this.labelStyle = Integer.parseInt(v.trim());
		}
		v = config.getAttributeValue("limit");
		if (v != null) {
			this.limit = Integer.parseInt(v.trim());
		}
		v = config.getAttributeValue("recursive");
		if (v != null) {
			// parseBoolean gives true only for "true" in any letter case; any other text sets
			// false.
			this.recursive = Boolean.parseBoolean(v.trim());
		}
	}

	/**
	 * The items of the view that pass, ordered and cut to the limit.
	 */
	@SuppressWarnings("unchecked")
	public List<HiViewObject> apply(HiViewContext view) {
		List<HiViewObject> found = new ArrayList<HiViewObject>();
		collect(view.root, found);
		// The order is used only when it also implements Comparator; the cast through Object
		// bypasses the generic check. List.sort is stable, so equal nodes keep their walk order.
		if (this.order instanceof Comparator) {
			found.sort((Comparator<Object>) (Object) this.order);
		}
		// Example: with limit 3 and 5 nodes found, the first 3 are copied into a new list rather
		// than a view of found.
		if (this.limit > 0 && found.size() > this.limit) {
			return new ArrayList<HiViewObject>(found.subList(0, this.limit));
		}
		return found;
	}

	private void collect(HiViewObject node, List<HiViewObject> found) {
		// The node passed in is tested too, and each node is added before its children, so the
		// list is in pre-order.
		if (this.acceptor.accept(node)) {
			found.add(node);
		}
		// Without recursive, the walk stops at the first non-container on each path, though that
		// node itself is still tested.
		if (this.recursive || node.isContainer()) {
			for (HiViewObject child : node.getChildren()) {
				collect(child, found);
			}
		}
	}

	@Override
	public String toString() {
		// Example: limit 10 gives the scope text followed by " (top 10)".
		return this.scope + (this.limit > 0 ? " (top " + this.limit + ")" : "");
	}
}
