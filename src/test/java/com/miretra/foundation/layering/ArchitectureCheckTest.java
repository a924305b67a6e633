/*
 * Builds layering diagrams from grid-set XML strings, feeds them hand-made dependencies and checks
 * which ones come back as violations. The xml helper parses a string with JDOM's SAXBuilder and
 * keeps only the root element. The diagram helper wraps that root in a LayeringRuntime. The dep
 * helper makes the smallest LSRDependency whose source and target are just the dotted names. Each
 * test calls process, which returns true when the diagram forbids the dependency. It then inspects
 * the runtime model, a runtime rebuilt from saved XML, or a LayeringProcessor spread over several
 * diagrams.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import com.miretra.foundation.layering.runtime.DependencyWeigher;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringProcessor;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.layering.runtime.RuntimeAssociation;
import com.miretra.foundation.layering.runtime.RuntimeModel;

/** A diagram loaded from XML checks model dependencies: upper layers may use lower ones only. */
class ArchitectureCheckTest {

	static Element xml(String s) throws Exception {
		return new SAXBuilder().build(new StringReader(s)).getRootElement();
	}

	/**
	 * Puts ui alone in the top row and core beside util in the bottom row, with util's pattern
	 * nested inside core's. The argument is spliced inside the core cell element so a test can
	 * give that cell children, such as an override naming another cell by its tag.
	 */
	static LayeringRuntime diagram(String coreCellExtra) throws Exception {
		return new LayeringRuntime(xml("<grid-set sep='.'><grid name='App'>"
				+ "<row><cell tag='t1' name='ui' pattern='app.ui.*'/></row>"
				+ "<row><cell tag='t2' name='core' pattern='app.core.*'>" + coreCellExtra + "</cell>"
				+ "<cell tag='t3' name='util' pattern='app.core.util.*'/></row>"
				+ "</grid></grid-set>"), false, true);
	}

	/**
	 * The source and target objects are the same strings as the navigatable names, and the weight
	 * is always 1. There is no edge, and violates does nothing, so assertions see only what the
	 * runtime itself records.
	 */
	static LSRDependency dep(String from, String to) {
		return new LSRDependency() {
			public Object getSource() { return from; }
			public String getNavigatableSourceName() { return from; }
			public Object getTarget() { return to; }
			public String getNavigatableTargetName() { return to; }
			public boolean isNew() { return false; }
			public void violates(Object rt, Object m) { }
			public org.jdom2.Element toElement() { return new org.jdom2.Element("dependency"); }
			public int getWeight() { return 1; }
			public com.miretra.foundation.graph.Edge getEdge() { return null; }
		};
	}

	@Test
	void dependencyAgainstTheLayeringIsAViolation() throws Exception {
		LayeringRuntime rt = diagram("");
		rt.beforeProcess(null);
		// ui sits above core, so a ui-to-core use goes downward and is allowed; the reverse on the
		// next line goes upward and is reported.
		assertFalse(rt.process(dep("app.ui.View", "app.core.Service")));
		assertTrue(rt.process(dep("app.core.Service", "app.ui.View")));
		RuntimeModel m = rt.getRuntimeModel(0);
		// Only the upward core-to-ui dependency was recorded, and its cell is the user side while
		// its target is the used side.
		assertEquals(1, m.getViolationCount());
		RuntimeAssociation v = (RuntimeAssociation) m.getViolatingAssociations().get(0);
		assertEquals("core", v.getCell().getName());
		assertEquals("ui", v.getTarget().getName());
		assertTrue(v.getCell().isInViolation());
	}

	@Test
	void sameLayerIsAViolationAndTheMostSpecificPatternWins() throws Exception {
		LayeringRuntime rt = diagram("");
		// app.core.util.Strings matches both core and util; util's pattern is the more specific.
		assertTrue(rt.process(dep("app.core.Service", "app.core.util.Strings")));
		// The target resolves to util rather than core, so the same-row rule fires between core
		// and util.
		assertEquals("util", ((RuntimeAssociation) rt.getRuntimeModel(0).getViolatingAssociations().get(0)).getTarget().getName());
		assertFalse(rt.process(dep("app.other.X", "app.ui.View")), "unmapped items are not checked");
	}

	@Test
	void overrideAllowsTheDependencyAndSurvivesSaving() throws Exception {
		// The override inside core names tag t1, which is the ui cell, so core may use ui even
		// though ui lies above it.
		LayeringRuntime rt = diagram("<override target='t1'/>");
		assertFalse(rt.process(dep("app.core.Service", "app.ui.View")));
		// getCells(true) lists ui, core, util in that order, so index 1 is core.
		Cell core = (Cell) rt.getModel(0).getCells(true).get(1);
		assertEquals(1, core.getOverrideCount());
		// Diagram 0 is written back to XML and a new runtime is built from it, so the override
		// must survive the round trip for the next assertion to hold.
		LayeringRuntime again = new LayeringRuntime(rt.saveXml(0, null), false, true);
		assertFalse(again.process(dep("app.core.Service", "app.ui.View")));
		assertNull(LSProblem.validate(again));
	}

	@Test
	void strictDiagramAllowsOnlyTheNextLayerAndPrivateCellsAreHidden() throws Exception {
		// Rows run ui, svc, core, and core is a compound cell whose inner grid puts api above
		// impl, with impl private to core.
		LayeringRuntime rt = new LayeringRuntime(xml("<grid-set sep='.'><grid name='Strict' strict='true'>"
				+ "<row><cell name='ui' pattern='app.ui.*'/></row>"
				+ "<row><cell name='svc' pattern='app.svc.*'/></row>"
				+ "<row><cell name='core'><grid><row><cell name='api' pattern='app.core.api.*'/></row>"
				+ "<row><cell name='impl' visibility='private' pattern='app.core.impl.*'/></row></grid></cell></row>"
				+ "</grid></grid-set>"), false, true);
		// ui to api jumps over the svc row, which a strict grid refuses.
		assertTrue(rt.process(dep("app.ui.A", "app.core.api.B")), "skips a layer");
		assertTrue(rt.process(dep("app.svc.A", "app.core.impl.B")), "private cell used from outside");
		// svc to api uses only the next row down, and api to impl stays inside the compound core
		// cell, so neither is reported.
		assertFalse(rt.process(dep("app.svc.A", "app.core.api.B")));
		assertFalse(rt.process(dep("app.core.api.B", "app.core.impl.C")));
	}

	@Test
	void processorChecksOnlyEnforcedDiagramsAndWeighsViolations() throws Exception {
		// The two grids order ui and core in opposite ways, and Off is marked not enforced.
		LayeringSystem loaded = new LayeringSystem(xml("<grid-set sep='.'>"
				+ "<grid name='On'><row><cell name='ui' pattern='app.ui.*'/></row><row><cell name='core' pattern='app.core.*'/></row></grid>"
				+ "<grid name='Off' enforced='false'><row><cell name='core' pattern='app.core.*'/></row><row><cell name='ui' pattern='app.ui.*'/></row></grid>"
				+ "</grid-set>"), true);
		LayeringProcessor p = new LayeringProcessor(loaded, false);
		// Every dependency weighs 10 here, so the one violation gives a weighted count of 10 while
		// the plain count stays 1.
		p.setWeigher(new DependencyWeigher() {
			public int weigh(Object user) { return 0; }
			public int weighDependency(LSRDependency d) { return 10; }
		});
		// Only On is counted; if Off were checked too, the ui-to-core dependency would break it as
		// well.
		assertEquals(1, p.getDiagramCount());
		assertFalse(p.process(dep("app.ui.A", "app.core.B")));
		assertTrue(p.process(dep("app.core.B", "app.ui.A")));
		// finish is called before the counts and the violation list are read.
		p.finish();
		assertEquals(1, p.getViolationCount());
		assertEquals(10, p.getWeightedViolationCount());
		assertEquals("app.core.B", ((LSRDependency) p.getDiagram(0).getViolations().get(0)).getNavigatableSourceName());
	}
}
