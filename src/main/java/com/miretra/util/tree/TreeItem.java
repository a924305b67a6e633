package com.miretra.util.tree;

/**
 * An item placed in a tree of the model.
 */
public interface TreeItem {
}
