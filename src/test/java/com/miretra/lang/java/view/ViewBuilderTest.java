/*
 * Compiles one class with a nested class, builds the Java model from its class folder, then builds
 * a package view over it with a ViewBuilder whose structure step is just a FolderBuilder. The test
 * searches the view tree for the class, the nested class and the method, and walks up from the
 * class to check the folders between it and the root. find and dump are the search and the tree
 * printout used in failure messages.
 */
package com.miretra.lang.java.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XBase;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.JavaProjectBuilder;
import com.miretra.util.progress.SimpleProgressJob;
import com.miretra.util.progress.TaskMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds the Java model of a class folder compiled here, then the package view over it: classes
 * under their module and package, inner classes under their outer class, members under their class.
 */
class ViewBuilderTest {

	@TempDir
	Path dir;

	@Test
	void packageViewPlacesClassesAndMembers() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/p/q"));
		Files.writeString(src.resolve("Circle.java"), String.join("\n",
			"package p.q;",
			"public class Circle {",
			"  double r;",
			"  public double area() { return r * r * 3; }",
			"  public static class Builder { public Circle build() { return new Circle(); } }",
			"}"));
		Path out = Files.createDirectories(dir.resolve("classes"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(),
			src.resolve("Circle.java").toString()));

		JavaProjectBuilder builder = new JavaProjectBuilder(null);
		builder.setProjectType(JProjectType.STATIC_CLASSPATH.type());
		builder.setClasspath(Classpath.parse(out.toString(), null));
		XBase model = builder.build(new XBase(new Graph(), builder), new TaskMonitor(false));

		// the package view of the Java pack: class items placed in package folders
		ViewBuilder packages = new ViewBuilder() {
			// FolderBuilder, given the scheme from createNameScheme(null) and the name package,
			// arranges the whole context; the class list is not used.
			@Override
			protected void buildStructure(HiViewContext context, List<ClassNode> list) {
				new FolderBuilder(createNameScheme(null), "package").build(context);
			}
		};
		HiViewContext view = packages.create(model, null, new SimpleProgressJob("view", false, true), null);

		// View names use dots for packages and $ for nested classes.
		ClassNode circle = find(view.root, ClassNode.class, "p.q.Circle");
		assertNotNull(circle, dump(view.root, ""));
		assertNotNull(find(circle, ClassNode.class, "p.q.Circle$Builder"), dump(view.root, ""));
		assertNotNull(find(circle, NestedNode.class, "area"), dump(view.root, ""));
		List<String> path = new ArrayList<>();
		HiViewObject top = circle;
		// Walks from the class's parent up to the root, excluding it, and puts each name in front,
		// so path reads top down and top ends at the highest folder under the root.
		for (HiViewObject o = circle.getParent(); o != null && o != view.root; o = o.getParent()) {
			path.add(0, o.getName());
			top = o;
		}
		// The first entry is the module folder and is skipped here; the package folders p and q
		// follow.
		assertEquals(List.of("p", "q"), path.subList(1, path.size()));
		assertTrue(top instanceof ModuleViewNode, dump(view.root, ""));
	}

	/**
	 * Depth-first search returning the first descendant of the given type and name, checking a
	 * child before its subtree.
	 */
	private static <T extends HiViewObject> T find(HiViewObject from, Class<T> type, String name) {
		for (HiViewObject child : from.getChildren()) {
			if (type.isInstance(child) && name.equals(child.getName())) {
				return type.cast(child);
			}
			T found = find(child, type, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String dump(HiViewObject o, String indent) {
		StringBuilder b = new StringBuilder(indent + o.getClass().getSimpleName() + " " + o.getName() + "\n");
		for (HiViewObject child : o.getChildren()) {
			b.append(dump(child, indent + "  "));
		}
		return b.toString();
	}
}
