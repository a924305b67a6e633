package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.Folder;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeFilter;

/**
 * Filters nodes that are not meta modules and whose parent is a folder or
 * the root node.
 */
public class FolderChildFilter extends NodeFilter {

	@Override
	protected boolean isFiltered(Node commander, Node parent) {

		// Only non-meta nodes whose parent is a Folder or the root are filtered. Parentless nodes
		// are never filtered, and the parent argument is not used.
		if (!commander.isMetaModule() && commander.getParent() != null
				&& (commander.getParent() instanceof Folder || commander.getParent().isRoot()))
			return true;
		return false;
	}

}
