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

	@TempDir
	Path dir;

	@Test
	void classesUsingEachOtherGiveTwoDependencies() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/p"));
		Files.writeString(src.resolve("A.java"), "package p; public class A { B b; }");
		Files.writeString(src.resolve("B.java"), "package p; public class B { A a; }");
		Path out = Files.createDirectories(dir.resolve("classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(),
			src.resolve("A.java").toString(), src.resolve("B.java").toString()));

		JavaProjectBuilder builder = new JavaProjectBuilder(null);
		builder.setProjectType(JProjectType.STATIC_CLASSPATH.type());
		builder.setClasspath(Classpath.parse(out.toString(), null));
		XBase model = builder.build(new XBase(new Graph(), builder), new TaskMonitor(false));

		Set<String> uses = new TreeSet<>();
		for (Iterator<Edge> it = model.graph.getEdges(); it.hasNext();) {
			Edge e = it.next();
			String from = ((ModuleNode) e.from.data).getClassRef().getClassName();
			String to = ((ModuleNode) e.to.data).getClassRef().getClassName();
			if (!from.equals(to)) {
				uses.add(from + " -> " + to);
			}
		}
		assertTrue(uses.contains("p/A -> p/B") && uses.contains("p/B -> p/A"), uses.toString());
	}
}
