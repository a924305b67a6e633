/*
 * Exercises layered diagrams: a two-layer model puts app.ui above app.core, and the tests check
 * dependencies against it, add a diagram generated from a node tree, apply events to a system and
 * read it back from a JDOM2 element, save its separator, apply expansion changes, and insert one
 * model's items into a cell. uiOverCore builds a new system on every call, so no two tests share a
 * model.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.layering.ops.AddDiagramOp;
import com.miretra.foundation.layering.ops.InsertItemsOp;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.windowlets.codemap.actions.ApplyExpansionAction;

/** The set of diagrams shown side by side, their figures, and the events applied to them. */
class DiagramSetTest {

	/**
	 * The first layer added is the upper one: ui may depend on core, while core depending on ui
	 * breaks the diagram.
	 */
	static LayeringSystem uiOverCore() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		m.setName("App");
		m.addLayer().addCell().setPatternText("app.ui.*");
		m.addLayer().addCell().setPatternText("app.core.*");
		return sys;
	}

	@Test
	void diagramFiguresCountTheDependenciesThatBreakIt() {
		LayeringSet set = new LayeringSet(uiOverCore(), false);
		// checkDependency returns null for an allowed dependency and a non-null result for a
		// violation.
		assertNull(set.checkDependency(ArchitectureCheckTest.dep("app.ui.View", "app.core.Service"), null));
		assertNotNull(set.checkDependency(ArchitectureCheckTest.dep("app.core.Service", "app.ui.View"), null));
		// No cell matches app.other.X, so this dependency is not counted as a violation, but it
		// still lowers the specified share.
		set.checkDependency(ArchitectureCheckTest.dep("app.other.X", "app.ui.View"), null);
		RuntimeLayering app = set.getItem(0);
		assertEquals(1, app.getUniqueViolations());
		assertEquals(1, app.getWeightedViolations());
		// Of the three dependencies checked, only the one from app.other.X falls outside every
		// cell, leaving 2 of 3 covered.
		assertEquals(2.0 / 3, app.getSpecifiedPercentage(), 1e-9, "app.other.X is covered by no cell");
	}

	@Test
	void addedDiagramIsBuiltFromTheModelAndReported() {
		VirtualNode root = new VirtualNode("app");
		for (String name : new String[] { "ui", "core" }) {
			VirtualNode n = new VirtualNode(name);
			n.addChild(new VirtualNode("X"));
			root.addChild(n);
		}
		LayeringSet set = new LayeringSet(uiOverCore(), false);
		List<LayeringEvent> told = new ArrayList<LayeringEvent>();
		set.addLayeringListener(told::add);

		LayeringBuilder builder = new LayeringBuilder(null);
		builder.setSource(root);
		// Depth 1 makes cells from the root's direct children only, ui and core, and leaves out
		// their X children.
		builder.setDepth(1);
		Model map = builder.build(set);
		AddDiagramOp op = new AddDiagramOp(set, map, false);
		// apply returns null on success and passes the op itself to every layering listener.
		assertNull(set.apply(op));

		assertEquals(List.of(op), told);
		assertTrue(op.isApplied());
		assertEquals(2, set.getCount());
		assertSame(map, set.getModel(1));
		List cells = set.getRuntime(1).getCells(true);
		assertEquals(2, cells.size(), "one level deep");
		assertEquals("ui", ((Cell) cells.get(0)).getName());
		assertNotNull(set.apply(new AddDiagramOp(set, map, false)), "a diagram is added once");

		assertFalse(map.isEnforced(), "a generated map is not checked");
	}

	@Test
	void systemTellsItsListenersAndSurvivesAJdom2Document() {
		LayeringSystem sys = uiOverCore();
		List<LayeringEvent> told = new ArrayList<LayeringEvent>();
		sys.addListener(told::add);
		Cell ui = (Cell) sys.getModel(0).getCells(true).get(0);
		// A hand-made event: execute does the change and returns null for success, and getModel
		// names the model it touches.
		LayeringEvent rename = new LayeringEvent() {
			public String execute() {
				ui.setName("UI");
				return null;
			}

			public LayeringModel getModel() {
				return sys.getModel(0);
			}
		};
		// Applying the event through the system tells its listeners and marks the system modified.
		assertNull(sys.apply(rename));
		assertEquals(List.of(rename), told);
		assertTrue(sys.isModified());

		// toElement stamps the given version onto the element, and reading that element into a new
		// system brings back the renamed cell.
		org.jdom2.Element e = sys.toElement(0, "5.0");
		assertEquals("5.0", e.getAttributeValue("version"));
		LayeringSystem again = new LayeringSystem('.', false);
		again.read(e);
		assertEquals(1, again.getLayeringCount());
		assertEquals("UI", ((Cell) again.getModel(0).getCells(true).get(0)).getName());
	}

	@Test
	void systemMadeFromItsSeparatorIsSaved() {
		// The separator given to the constructor is written out as the sep attribute when the
		// system is saved.
		LayeringSystem sys = new LayeringSystem('/');
		sys.addModel().setName("App");
		assertEquals("/", sys.saveXml(0, null).getAttributeValue("sep"));
	}

	@Test
	void applyingExpansionShowsWhatWasAskedFor() {
		Cell ui = (Cell) uiOverCore().getModel(0).getCells(true).get(0);
		// Forcing expansion on a modified cell leaves an expansion change pending; applying it
		// expands the cell and clears both flags.
		ui.setForcedExpansion(true);
		ui.setModified(true);
		assertTrue(ui.hasExpansionChange());
		new ApplyExpansionAction(Collections.singletonList(ui), false).applyChanges();
		assertTrue(ui.isExpanded());
		assertFalse(ui.hasExpansionChange());
		assertFalse(ui.isModified());
	}

	@Test
	void insertedItemsBecomeNewLayersOfTheCell() {
		LayeringRuntime rt = new LayeringRuntime('.', false);
		Model spec = rt.addModel();
		Cell app = spec.addLayer().addCell();
		Model items = uiOverCore().getModel(0);
		((Cell) items.getCells(true).get(0)).createChildGrid().addLayer().addCell().setName("View");

		// Each layer of the items model (ui, which carries a child grid holding View, then core)
		// becomes a layer of app's child grid, in the same order.
		InsertItemsOp op = new InsertItemsOp(app, items);
		rt.execute(op);

		assertTrue(app.isExpanded());
		assertEquals(2, app.getChildGrid().getLayerCount());
		assertEquals("app.core.*", app.getChildGrid().getLayer(1).getCell(0).getPatternText());
		assertEquals("View", ((Cell) app.getChildGrid().getLayer(0).getCell(0).getCells().get(0)).getName());
		assertEquals(2, op.getAttachments().size());
		// Executing through the runtime records the insert on the target model, so it can be
		// undone.
		assertTrue(spec.canUndo(), "the insert is recorded for undo");
		// Inserting a model that has no layers fails validation.
		assertNotNull(new InsertItemsOp(app, new LayeringSystem('.', false).addModel()).validate());
	}
}
