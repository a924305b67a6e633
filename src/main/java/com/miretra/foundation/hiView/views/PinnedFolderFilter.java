/*
 * Filters only Folder nodes whose isPinned is true; other node types and the parent argument are
 * ignored.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.Folder;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeFilter;

/**
 * Filters pinned folders.
 */
public class PinnedFolderFilter extends NodeFilter {

	@Override
	protected boolean isFiltered(Node commander, Node parent) {
		if (commander instanceof Folder && ((Folder) commander).isPinned()) {
			return true;
		}
		return false;
	}

}
