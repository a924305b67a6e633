/*
 * Records adding a folder or entity by parent chain and name, and applies it against the current
 * keys. Undo removes the object it made. The parent chain, name and kind flag are written and read
 * back as attributes.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.Chain;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.ViewNode;

import org.jdom.Element;

/**
 * Adds a new empty folder, or a new entity, of the given name under a parent. Undo removes it.
 */
public class AddRestructuring extends RestructuringTask {

	protected Chain parent;
	protected String name;
	protected boolean entity;

	public AddRestructuring(ViewNode parent, String name, boolean entity) {
		super("Add " + (entity ? "entity " : "folder ") + name);
		this.parent = new Chain(parent);
		this.name = name;
		this.entity = entity;
	}

	/**
	 * Leaves parent and name null and entity false until readData sets them from a stored element.
	 */
	AddRestructuring() {
		super("add");
	}

	@Override
	protected Chain subject() {
		return parent;
	}

	@Override
	protected String getType() {
		return "add";
	}

	@Override
	protected String doApply(DefaultKeys keys) {
		// Each problem returns a message and changes nothing, and null means the add happened.
		ViewNode p = find(keys, parent);
		if (p == null)
			return "Cannot find " + parent + ", so cannot apply \"" + opName + "\"";
		if (RestructureNames.exists(p, name, null, null))
			return "Name already exists in parent: " + name;
		// result keeps the new object so that doRevert removes exactly that object.
		result = entity ? obj(p).addExtension(name) : obj(p).addFolder(name);
		return null;
	}

	@Override
	protected String doRevert(DefaultKeys keys) {
		obj(result).remove();
		result = null;
		return null;
	}

	@Override
	protected void writeData(Element e) {
		writeChain(e, "target", parent);
		e.setAttribute("to", name);
		e.setAttribute("entity", Boolean.toString(entity));
	}

	@Override
	protected void readData(Element e) {
		parent = readChain(e, "target");
		name = e.getAttributeValue("to");
		entity = Boolean.parseBoolean(e.getAttributeValue("entity"));
	}
}
