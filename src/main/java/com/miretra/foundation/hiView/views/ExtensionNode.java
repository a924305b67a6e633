/*
 * Entity node whose title, description and meta-module flag all come from its ExtensionKind, so
 * def must be non-null before any of these is called. It always reports itself as an expandable
 * container with type name "extension" and type code 27.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.ExtensionKind;

import javax.json.stream.JsonGenerator;

/**
 * Node representing an extension kind.
 */
public class ExtensionNode extends EntityNode {

	final ExtensionKind kind;

	public ExtensionNode(NodeKey key, ExtensionKind def) {
		super(key);
		this.kind = def;
	}

	@Override
	public boolean isMetaModule() {
		return kind.isMeta();
	}

	@Override
	public final boolean isExtensionNode() {
		return true;
	}

	@Override
	public String getTitle(boolean detail) {
		return kind.getTitle();
	}

	@Override
	public String getDescription(boolean detail) {
		return kind.getDescription();
	}

	@Override
	public String getTypeName() {
		return "extension";
	}

	@Override
	public int getTypeCode() {
		return 27;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public boolean isExpandable() {
		return true;
	}

	@Override
	public void writeJson(JsonGenerator g) {
		super.writeJson(g);
		// Written after the base fields, carrying the same flag that isMetaModule reports.
		g.write("extensionModule", kind.isMeta());
	}

}
