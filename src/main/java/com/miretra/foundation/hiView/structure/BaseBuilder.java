/*
 * Groups entity nodes into package holders. build starts at the context's top node. buildFolders
 * walks a snapshot of that node's direct children, skipping non-entities and module-backed
 * entities. For each remaining entity it asks the name strategy for a base node, resolves
 * (creating if needed) the holder for the package name below it, then calls attach.
 * PackageSelector supplies the labels and kinds of the holders created, and subclasses may
 * override attach and isFolder.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NameStrategy;
import com.miretra.foundation.hiView.NodeSelector;

import java.util.ArrayList;

/**
 * Builds package holders: each entity below the top node is moved under the holder of its package
 * name. Top-level holders get the top label prefix, holders below them the bottom one.
 * Subclasses decide how an entity is attached below its package holder.
 */
public class BaseBuilder extends NodeBuilder {

	protected final String topLabelPrefix;
	protected final String bottomLabelPrefix;

	public BaseBuilder(NameStrategy scope, String topLabelPrefix, String bottomLabelPrefix) {
		super(scope);
		// Null prefixes become empty strings so that label concatenation never yields text like
		// "nulla".
		this.topLabelPrefix = topLabelPrefix != null ? topLabelPrefix : "";
		this.bottomLabelPrefix = bottomLabelPrefix != null ? bottomLabelPrefix : "";
	}

	@Override
	public void build(HiViewContext context) {
		buildFolders(context.getTopNode());
	}

	@Override
	public void buildFolders(HiViewObject node) {
		Object rootKey = scope.getRootKey();
		// Iterating a copy keeps the loop stable while attach moves entities out of this node.
		for (HiViewObject child : new ArrayList<HiViewObject>(node.getChildren())) {
			// Non-entity children and module-backed entities stay where they are.
			if (!(child instanceof EntityNode) || child.isModuleBacked()) {
				continue;
			}
			EntityNode entity = (EntityNode) child;
			String packageName = packageName(entity);
			// The key is the strategy's root key when it has one; otherwise it is the entity
			// itself.
			Object key = rootKey == null ? entity : rootKey;
			HiViewObject base = scope.getBaseNode(entity, packageName, rootKey);
			// When the strategy gives no base node, the holder is resolved below the node being
			// processed.
			HiViewObject bottom = resolveChildChecked(base != null ? base : node, packageName, true, this, key, true);
			attach(entity, bottom, key);
		}
	}

	/** Places the entity below the holder of its package. */
	protected void attach(HiViewObject node, HiViewObject bottom, Object bottomNodeParentScopeKey) {
		moveUnder(node, bottom);
	}

	/** Whether the holders made are plain folders rather than packages. */
	protected boolean isFolder() {
		return false;
	}

	@Override
	public NodeSelector newSelector(HiViewObject target, String remainder) {
		return new PackageSelector(target, remainder);
	}

	/** Selects the package holders of this builder. */
	protected class PackageSelector extends NodeSelector {

		protected PackageSelector(HiViewObject target, String remainder) {
			// Uses the strategy's prefix and separator, so holder names are split the same way the
			// strategy splits them.
			super(target, remainder, scope.getPrefix(), scope.getSeparator());
		}

		@Override
		public boolean isFolderOnly() {
			return isFolder();
		}

		@Override
		public String getLabel() {
			// A holder with no parent name gets topLabelPrefix (prefix "T-" and name "a" give
			// "T-a"); deeper holders get bottomLabelPrefix.
			return (getParentName() == null ? topLabelPrefix : bottomLabelPrefix) + getName();
		}

		@Override
		public String getKind() {
			// Follows isFolder, so a subclass returning true turns every holder's kind into
			// "folder".
			return isFolder() ? "folder" : "package";
		}
	}
}
