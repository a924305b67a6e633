package com.miretra.foundation.hiView;

/**
 * A view shown as a tree.
 */
public interface TreeView {
}
