/*
 * Checks how JavaProjectBuilder models class files. Each test writes Java sources, compiles them
 * with the system compiler into a class folder, and builds an XBase model over that folder as a
 * static class path. The first test maps every graph edge to the class names at its ends and
 * expects a use in each direction. The second builds from a folder whose class files extend each
 * other in a cycle and only requires that building finishes with nodes in the graph.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.xb.XBase;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.JavaProjectBuilder;
import com.miretra.lang.java.xbase.ModuleNode;
import com.miretra.util.progress.TaskMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two classes of a class folder that use each other through fields: the model keeps a dependency
 * each way, whichever class is read first (the other is only referenced at that point).
 */
class MutualUseTest {

	/**
	 * A new temporary folder for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void classesUsingEachOtherGiveTwoDependencies() throws Exception {
		// The sources sit under src/p to match their package p.
		Path src = Files.createDirectories(dir.resolve("src/p"));
		Files.writeString(src.resolve("A.java"), "package p; public class A { B b; }");
		Files.writeString(src.resolve("B.java"), "package p; public class B { A a; }");
		Path out = Files.createDirectories(dir.resolve("classes"));
		compile(src, out);

		JavaProjectBuilder builder = builder(out);
		// The model wraps a new Graph, and build fills it from the class path set in builder().
		XBase model = builder.build(new XBase(new Graph(), builder), new TaskMonitor(false));

		Set<String> uses = new TreeSet<>();
		for (Iterator<Edge> it = model.graph.getEdges(); it.hasNext();) {
			Edge e = it.next();
			// Class names come in the internal slash form, so class A of package p reads as "p/A".
			String from = ((ModuleNode) e.from.data).getClassRef().getClassName();
			String to = ((ModuleNode) e.to.data).getClassRef().getClassName();
			// Edges from a class to itself are dropped, so only uses between different classes are
			// counted.
			if (!from.equals(to)) {
				uses.add(from + " -> " + to);
			}
		}
		// Both directions must be present, whichever of the two class files was read first.
		assertTrue(uses.contains("p/A -> p/B") && uses.contains("p/B -> p/A"), uses.toString());
	}

	@Test
	void supertypesThatFormACycleStillBuild() throws Exception {
		// A stale class folder: A was compiled when it extended B, B after it came to extend A.
		Path v1 = Files.createDirectories(dir.resolve("v1/p"));
		Files.writeString(v1.resolve("A.java"), "package p; public class A extends B { }");
		Files.writeString(v1.resolve("B.java"), "package p; public class B { }");
		Path v2 = Files.createDirectories(dir.resolve("v2/p"));
		Files.writeString(v2.resolve("A.java"), "package p; public class A { }");
		Files.writeString(v2.resolve("B.java"), "package p; public class B extends A { }");
		// Each source version is compiled into its own output folder.
		Path out1 = dir.resolve("out1"), out2 = dir.resolve("out2");
		compile(v1, out1);
		compile(v2, out2);
		// Overwriting out1's B with the one from out2 leaves A extending B and B extending A in
		// one folder. A single compile of both sources together would reject that.
		Files.copy(out2.resolve("p/B.class"), out1.resolve("p/B.class"), StandardCopyOption.REPLACE_EXISTING);

		JavaProjectBuilder builder = builder(out1);
		builder.setQuiet(true); // links each class to its supertypes' supertypes
		XBase model = builder.build(new XBase(new Graph(), builder), new TaskMonitor(false));
		// The test passes as long as build returns and the graph has at least one node.
		assertTrue(model.graph.getNodes().size() > 0);
	}

	/** Compiles A.java and B.java of the folder src into out. */
	private static void compile(Path src, Path out) {
		// The compiler's null streams use the console. An exit code of 0 means both files
		// compiled, and the class files land under out in their package folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(),
			src.resolve("A.java").toString(), src.resolve("B.java").toString()));
	}

	/** A builder of a static class path over the folder classes. */
	private static JavaProjectBuilder builder(Path classes) {
		// Built with a null argument. It is set up here only with a project type and a class path.
		JavaProjectBuilder builder = new JavaProjectBuilder(null);
		builder.setProjectType(JProjectType.STATIC_CLASSPATH.type());
		// The class path string is just the one folder.
		builder.setClasspath(Classpath.parse(classes.toString(), null));
		return builder;
	}
}
