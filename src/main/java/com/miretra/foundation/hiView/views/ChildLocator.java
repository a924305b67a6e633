package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.FolderLocation;
import com.miretra.foundation.hiView.Node;

/**
 * Locates the folder for a child of a given node.
 */
public interface ChildLocator {

	/**
	 * Get the target location for a child of a given element.
	 * 
	 * @param parent
	 *            the parent element
	 * @param naturalName
	 *            the dot-separated path of the child's folder
	 * @return a folder location
	 */
	FolderLocation locate(Node parent, String naturalName);
}
