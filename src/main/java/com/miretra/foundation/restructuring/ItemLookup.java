/*
 * fromXml maps the type attribute to an empty instance and stores a clone of the element for later
 * setup, while writeAll and readAll convert whole lists through "operation" children. The other
 * static methods build the operations for user edits, so callers need not know which subclass does
 * a rename, add, move, annotation, hide or link.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.ViewNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Makes operations: from their XML form (by the "type" attribute), and the ones a consolidated
 * history is rebuilt from.
 */
public final class ItemLookup {

	private ItemLookup() {
	}

	/**
	 * The operation an element describes. Its values are taken when it is set up, so reading a whole
	 * list needs no model.
	 */
	public static Operation fromXml(Element e) {
		String type = e.getAttributeValue("type");
		Operation op;
		// The four RestructuringAction kinds share one class; its kind field keeps the type, so
		// getType writes it back unchanged.
		if (RestructuringAction.MOVE.equals(type) || RestructuringAction.DELETE.equals(type)
				|| RestructuringAction.LINK.equals(type) || RestructuringAction.UNLINK.equals(type))
			op = new RestructuringAction(type);
		else if ("group".equals(type))
			op = new MoveRestructuring();
		else if ("rename".equals(type))
			op = new RenameRestructuring();
		else if ("add".equals(type))
			op = new AddRestructuring();
		else if ("unhide".equals(type))
			op = new UnhideRestructuring();
		else if ("annotate".equals(type))
			op = new AnnotationAction();
		else if (StructureChange.FLATTEN.equals(type) || StructureChange.AUTO.equals(type) || StructureChange.TIDY.equals(type))
			op = new StructureChange();
		else if ("compound".equals(type))
			op = new CompoundOperation();
		else if ("folder".equals(type))
			op = new FolderOperation("folder");
		else if ("hide".equals(type))
			op = new HideOperation();
		else if ("clear".equals(type))
			op = new ClearOperation(Collections.EMPTY_LIST);
		else
			throw new IllegalArgumentException("Unknown action type: " + type);
		// A stored name replaces the placeholder name the no-argument constructor gave.
		if (e.getAttributeValue("name") != null)
			op.opName = e.getAttributeValue("name");
		// The clone is detached from the parsed document, so setup can read it later on its own.
		op.setupData = (Element) e.clone();
		return op;
	}

	/** Writes each operation as an "operation" child of e. */
	public static void writeAll(Element e, List ops) {
		for (Iterator it = ops.iterator(); it.hasNext();)
			e.addContent(((Operation) it.next()).writeXml(new Element("operation")));
	}

	/** Reads the "operation" children of e. */
	public static List readAll(Element e) {
		List ops = new ArrayList();
		for (Iterator it = e.getChildren("operation").iterator(); it.hasNext();)
			ops.add(fromXml((Element) it.next()));
		return ops;
	}

	public static Operation rename(ViewNode node, String name) {
		return new RenameRestructuring(node, name);
	}

	public static Operation addExtension(ViewNode parent, String name) {
		return new AddRestructuring(parent, name, true);
	}

	public static Operation addFolder(ViewNode parent, String name) {
		return new AddRestructuring(parent, name, false);
	}

	/** Keeps the item where it is, under the given name. */
	public static Operation addItem(Chain item, String name) {
		// A null target makes the move land under the item's current parent, so only the name
		// changes.
		return new RestructuringAction(item, null, name);
	}

	public static Operation moveItem(Chain item, Chain parent, String name) {
		return new RestructuringAction(item, parent, name);
	}

	public static Operation setAttribute(ViewNode node, String text) {
		return new AnnotationAction(node, text);
	}

	public static Operation hide(Chain item) {
		return new HideOperation(item);
	}

	public static Operation addLink(ViewNode from, ViewNode to) {
		// from becomes the single item and to the target, so doApply calls addLink on from with
		// to.
		return new RestructuringAction(RestructuringAction.LINK, Collections.singletonList(from), to);
	}

	public static Operation removeLink(ViewNode from, ViewNode to) {
		return new RestructuringAction(RestructuringAction.UNLINK, Collections.singletonList(from), to);
	}
}
