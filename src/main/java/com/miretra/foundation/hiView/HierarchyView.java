/*
 * Gives access to the view a hierarchy is built on.
 */
package com.miretra.foundation.hiView;

/**
 * A view of a hierarchy.
 */
public interface HierarchyView {

	HiViewContext getContext();
}
