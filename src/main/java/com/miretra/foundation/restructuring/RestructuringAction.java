/*
 * Items and target are held as chains and resolved again on each apply; doApply checks every item,
 * the target and, for a move, that no item would land inside itself, before changing anything,
 * then records each changed node with its former parent. doRevert walks that record backwards,
 * undoing what the last apply did without resolving the chains again. The kind string is also the
 * XML type.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Moves items under a target node, or deletes them, or adds or removes a link between two items.
 * Every item must still be in the model; otherwise nothing changes and the missing item is reported.
 */
public class RestructuringAction extends RestructuringTask {

	public static final String MOVE = "move";
	public static final String DELETE = "delete";
	public static final String LINK = "link";
	public static final String UNLINK = "unlink";

	protected String kind;
	protected List<Chain> items = new ArrayList<Chain>();
	protected Chain target;
	/** For a single moved item, the name it takes in its new place (null keeps its name). */
	protected String newName;
	private String oldName;
	/** The nodes changed by the last application and the parents they came from, to put them back. */
	private final List<ViewNode> moved = new ArrayList<ViewNode>();
	private final List<ViewNode> origins = new ArrayList<ViewNode>();
	private ViewNode linked;

	public RestructuringAction(String kind, List nodes, ViewNode target) {
		super(kind);
		this.kind = kind;
		for (Iterator it = nodes.iterator(); it.hasNext();)
			items.add(new Chain((ViewNode) it.next()));
		this.target = target != null ? new Chain(target) : null;
		// describe() runs after items and target are set, because it reads both.
		this.opName = describe();
	}

	/** Moves one item under target (its own parent when null), giving it newName. */
	public RestructuringAction(Chain item, Chain target, String newName) {
		super(MOVE);
		this.kind = MOVE;
		this.items.add(item);
		this.target = target;
		this.newName = newName;
		this.opName = describe();
	}

	/** For reading from XML. */
	protected RestructuringAction(String kind) {
		super(kind);
		this.kind = kind;
	}

	protected String describe() {
		if (DELETE.equals(kind))
			return "Delete " + items.size() + " item(s)";
		if (LINK.equals(kind) || UNLINK.equals(kind))
			return (LINK.equals(kind) ? "Link " : "Unlink ") + items.get(0) + " and " + target;
		return "Move " + (items.size() == 1 ? items.get(0).toString() : items.size() + " items") + " to " + target;
	}

	@Override
	protected Chain subject() {
		return items.size() == 1 ? items.get(0) : null;
	}

	/** For a move, where the item lands: under the target, under its new name if it takes one. */
	@Override
	public String getTarget() {
		if (!MOVE.equals(kind) || target == null || subject() == null)
			return getSource();
		String source = getSource();
		// Without a new name the last segment after '.' or '/' is kept; e.g. source "a.b" moved to
		// "c" gives "c.b".
		String name = newName != null ? newName : source.substring(Math.max(source.lastIndexOf('.'), source.lastIndexOf('/')) + 1);
		return target + "." + name;
	}

	@Override
	protected String getType() {
		return kind;
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		List<ViewNode> nodes = new ArrayList<ViewNode>();
		for (Chain c : items) {
			ViewNode n = find(keys, c);
			if (n == null)
				return "Cannot find " + c + ", so cannot apply \"" + opName + "\"";
			nodes.add(n);
		}
		if (nodes.isEmpty())
			return "Nothing to " + kind;
		// With no target the first item's parent is used, so a rename-only move stays in place.
		ViewNode to = target != null ? find(keys, target) : nodes.get(0).getParent();
		// A delete needs no target, so a missing parent does not stop it.
		if (to == null && !DELETE.equals(kind))
			return "Cannot find " + target + ", so cannot apply \"" + opName + "\"";
		if (MOVE.equals(kind))
			for (ViewNode n : nodes)
				for (ViewNode p = to; p != null; p = p.getParent())
					if (p == n)
						return "Cannot move " + n.getName(false) + " into itself";
		moved.clear();
		origins.clear();
		for (ViewNode n : nodes) {
			moved.add(n);
			origins.add(n.getParent());
			// Delete only hides the node, leaving it in place so revert can show it again; a move
			// re-parents it with addChild on the destination.
			if (DELETE.equals(kind))
				obj(n).setHidden(true);
			else if (LINK.equals(kind))
				n.addLink(to);
			else if (UNLINK.equals(kind))
				n.removeLink(to);
			else
				obj(to).addChild(obj(n));
		}
		if (newName != null && MOVE.equals(kind)) {
			oldName = nodes.get(0).getName(false);
			nodes.get(0).setName(newName);
		}
		// result is the first deleted item's former parent, the move's destination, or the first
		// linked item.
		result = DELETE.equals(kind) ? origins.get(0) : MOVE.equals(kind) ? to : nodes.get(0);
		// Kept so revert links or unlinks against the node of the last apply, not a fresh lookup
		// of target.
		linked = to;
		return null;
	}

	/** Puts back what doApply changed, in reverse order. */
	@Override
	protected String doRevert(DefaultKeys keys) {
		// Only the first node took the new name, so only it is renamed back.
		if (newName != null && MOVE.equals(kind) && !moved.isEmpty())
			moved.get(0).setName(oldName);
		// Going backwards puts each node back under the parent recorded at the same index.
		for (int i = moved.size() - 1; i >= 0; i--) {
			ViewNode n = moved.get(i);
			if (DELETE.equals(kind))
				obj(n).setHidden(false);
			else if (LINK.equals(kind))
				n.removeLink(linked);
			else if (UNLINK.equals(kind))
				n.addLink(linked);
			else
				obj(origins.get(i)).addChild(obj(n));
		}
		// After clearing, a second revert without a new apply changes nothing.
		moved.clear();
		return null;
	}

	@Override
	protected void writeData(Element e) {
		for (Chain c : items)
			writeChain(e, "source", c);
		if (target != null)
			writeChain(e, "target", target);
		if (newName != null)
			e.setAttribute("to", newName);
	}

	@Override
	protected void readData(Element e) {
		items.clear();
		// Each "source" child becomes one item, matching the one child per item that writeData
		// writes.
		for (Iterator it = e.getChildren("source").iterator(); it.hasNext();)
			items.add(new Chain((Element) it.next(), "item"));
		target = readChain(e, "target");
		newName = e.getAttributeValue("to");
	}
}
