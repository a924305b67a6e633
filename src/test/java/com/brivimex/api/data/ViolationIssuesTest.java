/*
 * Checks two dependencies against a two-layer spec in which ui sits above core. dep builds a
 * minimal LSRDependency of weight 1 whose violates call records each rule it is told into a shared
 * list. The test then reads the broken rule's cells from that list and compares the count that
 * ViolationIssues reports.
 */
package com.brivimex.api.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.layering.runtime.RuntimeAssociation;

/** The spec figures of the key measures, read off a structure spec the model's dependencies were checked against. */
class ViolationIssuesTest {

	static LSRDependency dep(String from, String to, List<Object> told) {
		return new LSRDependency() {
			public Object getSource() { return from; }
			public String getNavigatableSourceName() { return from; }
			public Object getTarget() { return to; }
			public String getNavigatableTargetName() { return to; }
			public boolean isNew() { return false; }
			// This is the only method with an effect: each rule that the spec reports is appended
			// to told.
			public void violates(Object rule, Object model) { told.add(rule); }
			public org.jdom2.Element toElement() { return new org.jdom2.Element("dependency"); }
			public int getWeight() { return 1; }
			public com.miretra.foundation.graph.Edge getEdge() { return null; }
		};
	}

	@Test
	void aDependencyAgainstTheSpecIsToldItsCellsAndCounted() throws Exception {
		// Row order makes ui the upper layer and core the lower one.
		CellContainer spec = new CellContainer(new LayeringRuntime(new SAXBuilder().build(new StringReader(
				"<grid-set sep='.'><grid name='App'><row><cell tag='t1' name='ui' pattern='app.ui.*'/></row>"
				+ "<row><cell tag='t2' name='core' pattern='app.core.*'/></row></grid></grid-set>")).getRootElement(), false, true), false);
		List<Object> told = new ArrayList<Object>();
		// ui using core follows the layering, so check returns null and tells the dependency
		// nothing.
		assertNull(spec.check(dep("app.ui.View", "app.core.Service", told), null));
		// core using ui goes upward, so check returns non-null and the rule is recorded.
		assertNotNull(spec.check(dep("app.core.Service", "app.ui.View", told), null));

		assertEquals(1, told.size());
		// The recorded rule is a LockableLink whose rule runs from core, the source's cell, to ui,
		// the target's cell.
		RuntimeAssociation broken = ((com.miretra.foundation.layering.runtime.LockableLink) told.get(0)).getRule();
		assertEquals("core", broken.getCell().getName());
		assertEquals("ui", broken.getTarget().getName());
		// The one violation still counts as remaining.
		assertEquals(1, ViolationIssues.countRemaining(spec));
	}
}
