/*
 * Applies one of three tree restructurings below a chosen item and records enough to undo it.
 * doApply locates the node from its stored chain, clears the undo lists and runs flatten, group or
 * tidy; each step that moves a node goes through move, which logs the node and its former parent.
 * doRevert then uses these lists (hidden folders, moves in order, added folders) to restore the
 * tree. writeData and readData persist the target chain and the full-analysis flag.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Reshapes the tree below one item. Flatten with full analysis lifts every leaf below it to be its
 * direct child; without, it lifts the leaf folders (folders holding only leaves) instead; the
 * folders left empty are hidden. Auto-structure groups its children into new folders by the first
 * part of their names (before '.', '_' or '-'), and with full analysis does the same inside each
 * new folder. Tidy hides the empty folders below it.
 */
public class StructureChange extends RestructuringTask {

	public static final String FLATTEN = "flatten";
	public static final String AUTO = "auto-structure";
	public static final String TIDY = "tidy";

	protected Chain item;
	protected String kind;
	protected boolean fullAnalysis;
	private final List<ViewNode> moved = new ArrayList<ViewNode>();
	private final List<ViewNode> origins = new ArrayList<ViewNode>();
	private final List<ViewNode> hidden = new ArrayList<ViewNode>();
	private final List<ViewNode> added = new ArrayList<ViewNode>();

	public StructureChange(String kind, ViewNode node, boolean fullAnalysis) {
		// Any kind other than flatten or auto-structure gets the "Tidy " label.
		super((FLATTEN.equals(kind) ? "Flatten " : AUTO.equals(kind) ? "Auto-structure " : "Tidy ") + node.getName(false));
		this.kind = kind;
		this.item = new Chain(node);
		this.fullAnalysis = fullAnalysis;
	}

	/**
	 * kind, item and fullAnalysis stay unset here until readData fills them.
	 */
	StructureChange() {
		super(FLATTEN);
	}

	@Override
	protected Chain subject() {
		return item;
	}

	@Override
	protected String getType() {
		return kind;
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		// A missing node yields a message string; a null return means the change was applied.
		ViewNode node = find(keys, item);
		if (node == null)
			return "Cannot find " + item + ", so cannot apply \"" + opName + "\"";
		// Cleared so that applying again does not keep the undo records of an earlier run.
		moved.clear();
		origins.clear();
		hidden.clear();
		added.clear();
		if (FLATTEN.equals(kind))
			flatten(node, node, fullAnalysis);
		else if (AUTO.equals(kind))
			group(node, fullAnalysis);
		else
			tidy(node);
		result = node;
		return null;
	}

	private void flatten(ViewNode top, ViewNode folder, boolean toItems) {
		// Iterates a copy because move changes the folder's child list during the loop.
		for (ViewNode child : new ArrayList<ViewNode>(folder.getChildren())) {
			if (child.getChildren().isEmpty() || (!toItems && isLeafFolder(child))) {
				// Leaves already directly under top stay where they are.
				if (folder != top)
					move(child, top);
			} else {
				flatten(top, child, toItems);
				// A folder emptied by the recursion is hidden rather than removed, so revert can
				// show it again.
				if (child.getChildren().isEmpty()) {
					obj(child).setHidden(true);
					hidden.add(child);
				}
			}
		}
	}

	/**
	 * A node without children also counts, but flatten catches that case first.
	 */
	private static boolean isLeafFolder(ViewNode node) {
		for (Object child : node.getChildren())
			if (!((ViewNode) child).getChildren().isEmpty())
				return false;
		return true;
	}

	/** Hides the folders below node that hold nothing (once their empty folders are hidden). */
	private void tidy(ViewNode node) {
		for (ViewNode child : new ArrayList<ViewNode>(node.getChildren()))
			if (obj(child).isContainer() && !child.isHidden()) {
				tidy(child);
				// allMatch is true on an empty stream, so a container with no children at all is
				// hidden too.
				if (child.getChildren().stream().allMatch(c -> c.isHidden())) {
					obj(child).setHidden(true);
					hidden.add(child);
				}
			}
	}

	private void group(ViewNode node, boolean deep) {
		// Keeps prefixes in first-seen order, so the new folders are added in that order.
		Map<String, List<ViewNode>> groups = new LinkedHashMap<String, List<ViewNode>>();
		for (ViewNode child : new ArrayList<ViewNode>(node.getChildren())) {
			String name = child.getName(false);
			int cut = firstSeparator(name);
			// A cut of 0 (name starts with a separator) or -1 (no separator) leaves the child
			// ungrouped; e.g. "util.io" and "util_net" share "util", while "core" stays put.
			if (cut > 0)
				groups.computeIfAbsent(name.substring(0, cut), k -> new ArrayList<ViewNode>()).add(child);
		}
		for (Map.Entry<String, List<ViewNode>> g : groups.entrySet()) {
			// Single members and prefixes that already name something under node are skipped.
			if (g.getValue().size() < 2 || RestructureNames.exists(node, g.getKey(), null, null))
				continue;
			ViewNode folder = obj(node).addFolder(g.getKey());
			added.add(folder);
			for (ViewNode child : g.getValue())
				move(child, folder);
			// Passing false limits the deep pass to one extra level.
			if (deep)
				group(folder, false);
		}
	}

	private static int firstSeparator(String name) {
		for (int i = 0; i < name.length(); i++)
			if (".-_".indexOf(name.charAt(i)) >= 0)
				return i;
		return -1;
	}

	private void move(ViewNode n, ViewNode to) {
		moved.add(n);
		// The parent is captured before addChild reparents the node.
		origins.add(n.getParent());
		obj(to).addChild(obj(n));
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		for (ViewNode n : hidden)
			obj(n).setHidden(false);
		// Undone newest first, so a node moved twice ends up back in its first parent.
		for (int i = moved.size() - 1; i >= 0; i--)
			obj(origins.get(i)).addChild(obj(moved.get(i)));
		// Folders are removed only after their moved children have gone back.
		for (ViewNode f : added)
			obj(f).remove();
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "target", item);
		e.setAttribute("full", Boolean.toString(fullAnalysis));
	}

	@Override
	protected void readData(Element e) {
		kind = e.getAttributeValue("type");
		item = readChain(e, "target");
		// parseBoolean gives false when the attribute is absent.
		fullAnalysis = Boolean.parseBoolean(e.getAttributeValue("full"));
	}
}
