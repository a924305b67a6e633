/*
 * A layout node drawn as a cell, adding only whether the cell can open.
 */
package com.miretra.foundation.structure;

/**
 * A node of a composition diagram drawn as a cell, which may open to show its contents.
 */
public interface CellNode extends LayoutNode {

	boolean isExpandable();
}
