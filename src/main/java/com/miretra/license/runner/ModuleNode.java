/*
 * Graph element wrapping a ParamDef, keyed by the descriptor's name and linked to an optional
 * parent ModuleNode. One constructor takes the parent directly, as GraphXmlReader does while
 * nesting. The other keeps only a parent key, which FlavorXmlFormat resolves later through
 * setParent.
 */
package com.miretra.license.runner;

import com.miretra.foundation.xb.AbstractElement;
import com.miretra.flavor.ParamDef;

public class ModuleNode extends AbstractElement {
	public final ParamDef descriptor;
	public ModuleNode parent;
	private String parentKey;
	
	public ModuleNode(ParamDef descriptor, ModuleNode parent) {
		this.descriptor = descriptor;
		this.parent = parent;
	}

	public ModuleNode(ParamDef descriptor, String parentKey) {
		this.descriptor = descriptor;
		this.parentKey = parentKey;
	}
	
	public final String getParentKey() {
		return this.parentKey;
	}
	
	public final void setParent(ModuleNode parent) {
		this.parent = parent;
	}

	public final ModuleNode getParent() {
		return this.parent;
	}

	@Override
	public final Object getKey() {
		// The key is the descriptor name, the same value FlavorXmlFormat writes as a parent
		// attribute and looks up in resolveParents.
		return this.descriptor.name;
	}

	public final String getTypeName() {
		return this.descriptor.kind.getName();
	}

	public final String describeFull(boolean brief) {
		return this.descriptor.owner.getSimpleName(this.descriptor, brief);
	}

	public final String describeShort(boolean brief) {
		return this.descriptor.owner.getFullName(this.descriptor, brief);
	}

	@Override
	public final String toString() {
		return describeShort(true);
	}

	@Override
	public String getDisplayName(boolean shortNames) {
		// The display name is always the brief short description, whatever shortNames says.
		return describeShort(true);
	}

	@Override
	public boolean isRoot() {
		// True for any node whose parent is unset, including key-built nodes whose key never
		// resolved.
		return this.parent == null;
	}
}
