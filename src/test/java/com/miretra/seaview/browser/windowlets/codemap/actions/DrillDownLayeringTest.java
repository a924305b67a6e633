/*
 * Builds a graph of three classes in p where A uses B and C has no edges, a view folder p holding
 * entity nodes for all three with C hidden, and a layering runtime whose one model has a single
 * cell bound to p. DrillDownLayering is built over that cell, the graph and the layering options,
 * applied once, and the cell's child layering is then checked for one row per visible child, the
 * user above the used.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringOptions;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import org.junit.jupiter.api.Test;

/**
 * Drilling into a cell builds the layering of its item's children, the user above the used, and
 * shows it expanded; hidden items get no cell.
 */
class DrillDownLayeringTest {

	@Test
	void buildsTheLayeringOfTheChildren() {
		Graph graph = new Graph();
		NodeKey keyA = graph.addNode(new Unit("p.A"));
		NodeKey keyB = graph.addNode(new Unit("p.B"));
		NodeKey keyC = graph.addNode(new Unit("p.C"));
		// The only edge is A to B, which puts A's row above B's.
		keyA.addEdgeTo(keyB);
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		HiViewObject p = view.root.addFolder("p");
		p.addChild(new EntityNode(keyA));
		p.addChild(new EntityNode(keyB));
		HiViewObject c = new EntityNode(keyC);
		p.addChild(c);
		// C is hidden after being added, so it is still a child of p but gets no cell.
		c.setHidden(true);

		LayeringRuntime runtime = new LayeringRuntime('.', false);
		Model diagram = runtime.addModel();
		Cell area = diagram.addRow().addCell();
		area.setBinding(new CellBinding(p, p.getName(true), p.getName(false)));

		DrillDownLayering drill = new DrillDownLayering(runtime, area, graph, new LayeringOptions(true, true), false);
		drill.applyChanges();

		Grid layering = area.getChildLayering();
		// Two rows, not three: the hidden C has none, and A and B each get their own row because A
		// uses B.
		assertEquals(2, layering.getRowCount());
		assertEquals("A", layering.getRow(0).getCell(0).getName());
		assertEquals("B", layering.getRow(1).getCell(0).getName());
		assertTrue(area.isExpanded());
		// The drill's attachments include the folder p it drilled into.
		assertTrue(drill.getAttachments().contains(p));
	}
}
