package com.miretra.lang.java.treeview;

import com.miretra.foundation.hiView.TreeView;

/**
 * Marker type for package tree views.
 */
public interface PackageTreeView extends TreeView {
}
