package com.miretra.foundation.hiView.views;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.FolderLocation;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.PathNamer;
import com.miretra.foundation.hiView.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Folder view builder.
 */
public class FolderViewBuilder extends AbstractViewBuilder {

	private final String folderLabel;

	/**
	 * Basic constructor.
	 * 
	 * @param helper
	 *            a strategy for labeling folder nodes, given a parent package
	 *            name string. May be <code>null</code>
	 * @param folderLabel
	 *            the label to use for a folder node. May be <code>null</code>.
	 */
	public FolderViewBuilder(PathNamer helper, String folderLabel) {
		super(helper);
		// A null label becomes "folder".
		this.folderLabel = folderLabel != null ? folderLabel : "folder";
	}

	@Override
	public void build(View xb) {
		buildChildren(xb.getRoot());
	}

	@Override
	public void buildChildren(Node folder) {

		Graph spine = folder.getView().model.graph;

		Object context = helper.getDefaultContext();

		List packages = new ArrayList();

		// The loop runs over a copy because detach() and moveUnder() change the folder's children
		// while it runs.
		List rawChildren = new ArrayList(folder.getChildren());
		for (Iterator it = rawChildren.iterator(); it.hasNext();) {
			Node child = (Node) it.next();

			// detach meta entities that are no longer in the graph
			if (child.isMetaModule()) {
				// Meta modules are never moved. A meta entity whose key is no longer in the graph
				// is detached, unless its simple name is "(unknown)".
				if (child.isEntity() && !child.getSimpleName(false).equals("(unknown)") && spine.getNode(child.getKey()) == null)
					child.detach();
				continue;
			}

			// Every child that is not a meta module must be an EntityNode, otherwise this cast
			// throws ClassCastException.
			EntityNode element = (EntityNode) child;
			packages.add(element);

			String pkg = packageNameOf(element);

			// get the package folder location
			Node owner = helper.defaultOwner(element, pkg, context);
			// When the helper has no default context, the element itself is used as the context.
			// Parent folders are created and empty-folder filtering is on.
			Node folderXb = resolveFolder(owner, pkg, true, this, context == null ? element : context, true);
			moveUnder(element, folderXb);

		}
	}

	/**
	 * Implementation of {@link ChildLocator}.
	 */
	@Override
	public FolderLocation locate(Node parent, String pkgName) {
		return new FolderNode(parent, pkgName);
	}

	// inner classes ////////////////////////////////////////////////////////

	private class FolderNode extends FolderLocation {

		FolderNode(Node p, String packageName) {
			super(p, packageName, helper.rootName(), helper.getSeparator());

		}

		// implementation of FolderLocation

		@Override
		public boolean isContainerNode() {
			return true;
		}

		@Override
		public boolean isFolder() {
			return true;
		}

		@Override
		public String getLabel() {
			return folderLabel;
		}

		@Override
		public String getTypeName() {
			return "folder";
		}

	}

}
