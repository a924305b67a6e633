/*
 * Expands a cell of a CellContainer built over a one-cell diagram and checks that its child grid
 * gets one cell per child of the VirtualNode bound to the cell's pattern, recursively, with each
 * new cell bound back to its node.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.layering.ops.ExpandOp;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LayoutCell;

/** Expanding a cell of a checked diagram lays out the model below the node its pattern stands for. */
class ExpandTest {

	@Test
	void expandingACellAddsACellPerChildOfItsView() {
		LayeringSystem sys = new LayeringSystem('.', false);
		sys.addModel().addCell().setPatternText("app.*");
		LayoutCell app = (LayoutCell) new CellContainer(sys, false).getLayering(0).getCells(true).get(0);
		// The root node reports itself as an aggregate by overriding isAggregate.
		VirtualNode root = new VirtualNode("app") {
			@java.lang.Override
			public boolean isAggregate() {
				return true;
			}
		};
		VirtualNode ui = new VirtualNode("ui");
		ui.addChild(new VirtualNode("View"));
		root.addChild(ui);
		root.addChild(new VirtualNode("core"));
		// Binding the pattern to root gives ExpandOp the children it lays out: ui (with View) and
		// core.
		app.getPattern().setView(root);

		assertNull(new ExpandOp(Collections.singletonList((Cell) app), false).execute());
		assertTrue(app.isExpanded());
		List cells = app.getChildGrid().getCells(false);
		assertEquals(2, cells.size());
		Cell first = (Cell) cells.get(0);
		assertEquals("ui", first.getName());
		assertSame(ui, first.getBinding().getNode());
		// Expansion goes below the first level, so View shows up inside ui.
		assertEquals("View", ((Cell) first.getChildGrid().getCells(false).get(0)).getName());
	}
}
