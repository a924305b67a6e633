package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.Folder;
import com.miretra.foundation.hiView.FolderLocation;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.PathNamer;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.hiView.ViewBuilder;
import com.miretra.foundation.xb.XbElement;

public abstract class AbstractViewBuilder implements ViewBuilder, ChildLocator {

	protected final PathNamer helper;

	/**
	 * Basic constructor.
	 * 
	 * @param helper
	 *            a strategy for labeling folder nodes, given a parent package
	 *            name string. May be <code>null</code>
	 */
	public AbstractViewBuilder(PathNamer helper) {
		// A null helper is replaced by a DotPathNamer, so helper is never null afterwards.
		this.helper = helper != null ? helper : new DotPathNamer();
	}

	@Override
	public final PathNamer getHelper() {
		return helper;
	}

	/**
	 * Returns the containing package of an element by deferring to its xb
	 * object, or otherwise by deferring to the helper.
	 */
	protected final String packageNameOf(EntityNode e) {

		// get xb container (if not appended)
		XbElement xb = e.getXb();
		// With an xb element, the package is the name up to the last separator, e.g. "a.b.C" gives
		// "a.b". A name with no separator gives null, which means no package folder.
		if (xb != null) {
			// use its package naming method
			String nm = isQualified() ? xb.getQualifiedName() : xb.getName();
			int pos = nm.lastIndexOf(helper.getSeparator());
			return pos == -1 ? null : nm.substring(0, pos);

		} else {
			// defer to helper
			return helper.parentPathOf(e);
		}
	}

	/**
	 * Chooses which xb name is used to derive package names; default is
	 * <code>true</code>
	 */
	protected boolean isQualified() {
		return true;
	}

	/**
	 * Ensures that child folders down through the package hierarchy rooted at
	 * base are 'flesh' out and returns the deepest folder implied by the
	 * dot-separated folder path.
	 * 
	 * @param folderFlag
	 *            true to create the parent folders as well
	 */
	protected Node resolveFolder(Node base, String folderPath, boolean folderFlag, ChildLocator steward, Object context,
			boolean filterContext) {

		// A null folderPath returns base unchanged.
		Node folder = base;
		View xb = folder.getView();

		// With filterContext set, a top-level path (no parent path) at context depth 1 gets no
		// folder and base is returned. An existing folder at the location is reused, so repeated
		// calls do not duplicate folders.
		if (folderPath != null) {
			// get base locator
			FolderLocation childLocator = steward.locate(base, folderPath);

			// skip creation of empty folders (if directed)
			if (filterContext && childLocator.getParentPath() == null && helper.contextDepth(context) == 1)
				return base;

			// see if we have this folder already
			Folder f = xb.getFolder(childLocator);
			if (f == null) {
				// we don't - create child
				f = newNode(childLocator);

				// ensure parent hierarchy exists as well
				Node parent = folderFlag ? resolveFolder(base, childLocator.getParentPath(), folderFlag, steward,
						context, filterContext) : base;

				// attach our new folder
				parent.addChild(f);
			}

			// return everything deeper
			folder = f;
		}
		return folder;

	}

	/**
	 * Extension hook that permits subclasses to specialize the folder class.
	 * 
	 * @param fl
	 *            a folder location
	 * @return a folder node
	 */
	protected Folder newNode(FolderLocation fl) {
		return new Folder(fl);
	}

	protected final void moveUnder(Node node, Node destination) {
		// check if we can snip it
		if (node != destination && node.getParent() != destination) {
			// Skipped when the node is the destination itself or already its child, so a node is
			// never attached to itself.
			node.detach();
			destination.addChild(node);
		}
	}
}
