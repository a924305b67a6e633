/*
 * A tree-view entry that gives its name (plain or qualified), its view, and whether it is
 * external.
 */
package com.miretra.foundation.hiView;

/**
 * An entry of a tree view; every model node ({@link HiViewObject}) is one.
 */
public interface ViewEntry {

	String getName(boolean qualified);

	View getView();

	boolean isExternal();
}
