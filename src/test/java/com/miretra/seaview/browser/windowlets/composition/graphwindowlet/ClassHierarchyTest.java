/*
 * Tests ClassHierarchy in two settings: a hand-built three-node graph wrapped in the fixture's
 * view context, and a real model loaded from a jar compiled during the test. The first test checks
 * that the center node's edge lists 0 and 1 hold the used and using neighbours, with weights taken
 * from the source edges. The second checks which classes the hierarchy holds over a project view.
 * That test replaces the default language pack and puts the old one back in finally, so a failed
 * assertion cannot leave the swapped pack in place.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewModel;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressJob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The class-hierarchy graph of a class links it with the classes its filter lets through, each
 * link weighing the dependencies between the two: p.A uses q.C twice, r.D uses p.A once. Over a
 * project's model it holds the classes extended and extending only.
 */
class ClassHierarchyTest {

	/**
	 * JUnit gives each test a fresh temporary directory; only the project test writes sources,
	 * classes and the jar into it.
	 */
	@TempDir
	Path dir;

	@Test
	void linksTheClassWithItsSuppliersAndConsumersByWeight() {
		// p.A uses q.C with weight 2 and r.D uses p.A with weight 1, so each direction has one
		// neighbour with its own weight, and a swapped list or weight fails an assertion.
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("r.D"));
		a.addEdgeTo(c).setWeight(2);
		d.addEdgeTo(a).setWeight(1);
		HiViewContext context = WindowletFixture.context(graph);
		HiViewObject classA = context.findObject(a, false);

		// The filter accepts every edge in every mode, and the hierarchy is built around classA.
		CollabGraph hierarchy = new ClassHierarchy((edge, mode) -> true, classA, 1).getGraph();

		NodeKey center = hierarchy.getCenterNode();
		// As the assertions show, list 0 holds edges leaving the center, whose far end is endpoint
		// 1, and list 1 holds edges entering it, whose far end is endpoint 0.
		List<Edge> uses = center.edgeList(0);
		List<Edge> usedBy = center.edgeList(1);
		assertEquals(1, uses.size());
		assertEquals(context.findObject(c, false), uses.get(0).getEndpoint((byte) 1).item);
		assertEquals(2, uses.get(0).getWeight());
		assertEquals(1, usedBy.size());
		assertEquals(context.findObject(d, false), usedBy.get(0).getEndpoint((byte) 0).item);
		assertEquals(1, usedBy.get(0).getWeight());
	}

	/** a.A2 extends a.A extends a.Base, and a.A2.g takes an a.A; the jar lists a.A2 before a.A. */
	@Test
	void overAProjectHoldsTheClassesExtendedAndExtendingNotTheMembersUsingThem() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src"));
		Files.writeString(src.resolve("Base.java"), "package a; public class Base { }");
		Files.writeString(src.resolve("A.java"), "package a; public class A extends Base { }");
		Files.writeString(src.resolve("A2.java"), "package a; public class A2 extends A { void g(A a) { } }");
		String out = dir.resolve("classes").toString(), jar = dir.resolve("a.jar").toString();
		// Passing null streams sends the compiler's output to the standard streams; the return
		// code is not checked, so a compile error only shows later as missing classes.
		javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out, src.resolve("Base.java").toString(),
				src.resolve("A.java").toString(), src.resolve("A2.java").toString());
		// The jar lists A2, then A, then Base, so a subclass is read before its superclass and the
		// hierarchy cannot depend on read order.
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar, "-C", out, "a/A2.class", "-C", out, "a/A.class",
				"-C", out, "a/Base.class");
		// clearPack returns the pack that was in place, for the finally block to restore.
		Object packBefore = WindowletFixture.clearPack();
		try {
			ModelContext pack = AppFactory.getDefaultLanguagePack();
			LocalProject project = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + jar }));
			// The load task runs to completion here, before the current model is read.
			project.new LoadModelTask().execute();
			HiViewContext view = pack.getViewRoots()[0].getFactory().create(project.getCurrentModel(), null,
					new SimpleProgressJob("view", false, true), null);

			// The filter here is a HiViewModel lambda that only returns the view.
			CollabGraph hierarchy = new ClassHierarchy((HiViewModel) () -> view, WindowletFixture.find(view.root, "a.A"), 10).getGraph();
			// the base class, extended only, has a hierarchy to show too
			assertTrue(new ClassHierarchy((HiViewModel) () -> view, WindowletFixture.find(view.root, "a.Base"), 10).isAvailable());

			// The names are compared as a set, so order is ignored, but an extra node for the
			// member a.A2.g, whose parameter is an a.A, would fail the check.
			Set<String> shown = new TreeSet<String>();
			for (NodeKey n : hierarchy.getNodes())
				shown.add(n.element.getQualifiedName(false));
			assertEquals(Set.of("a.A", "a.A2", "a.Base"), shown);
		} finally {
			WindowletFixture.restorePack(packBefore);
		}
	}
}
