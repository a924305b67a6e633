/*
 * A grid row that sums over its cells. Items and links are counted cell by cell, and the
 * dependencies of its LockableLink outgoing links are gathered into one new list. clearState
 * disposes the unlocked links and resets the layout cells, so the row can be worked out again.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Row;

/**
 * A layer of a runtime layering.
 */
public class RuntimeLayer extends Row {

	public RuntimeLayer(Grid grid) {
		super(grid);
	}

	/**
	 * The number of items mapped to the cells of this layer.
	 */
	public int countItems() {
		int n = 0;
		for (int i = 0; i < getCellCount(); i++)
			n += getCell(i).getSize();
		return n;
	}

	/**
	 * The number of links running out of the cells of this layer.
	 */
	public int countLinks() {
		int n = 0;
		for (int i = 0; i < getCellCount(); i++)
			n += getCell(i).getLinkCount();
		return n;
	}

	/**
	 * The dependencies resolved onto the links running out of the cells of this layer.
	 */
	public List<LSRDependency> getDependencies() {
		List<LSRDependency> res = new ArrayList<LSRDependency>();
		for (int i = 0; i < getCellCount(); i++)
			for (Iterator l = getCell(i).outgoingLinks(); l.hasNext();) {
				Object link = l.next();
				// Links of any other type contribute no dependencies and are skipped.
				if (link instanceof LockableLink) res.addAll(((LockableLink) link).getDependencies());
			}
		return res;
	}

	/**
	 * Drops the links of the cells of this layer and what the cells worked out.
	 */
	public void clearState() {
		for (int i = 0; i < getCellCount(); i++) {
			Cell c = getCell(i);
			for (Iterator l = c.outgoingLinks(); l.hasNext();) {
				Object link = l.next();
				// Locked links survive the reset and keep their dependencies.
				if (link instanceof LockableLink && !((LockableLink) link).isLocked())
					((LockableLink) link).dispose();
			}
			// Cells that are not LayoutCells keep their own state; only their unlocked links are
			// dropped.
			if (c instanceof LayoutCell) ((LayoutCell) c).reset();
		}
	}
}
