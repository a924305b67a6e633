/*
 * Compiles a small package with the system Java compiler, lists its class files through a
 * ClasspathReader for a folder and for a jar, and reads each listed entry into a ClassInfo with
 * the shared bytecode reader. The compilation and folder listing run once before all tests and
 * fill the static map the tests share; read picks an entry by its internal class name. The tests
 * then check supertypes, fields, method code references, thrown exceptions, inner-class links and
 * how direct calls differ from lambda calls.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.lang.java.bytecode.BytecodeReaders;
import com.miretra.lang.java.bytecode.ClassInfo;
import com.miretra.lang.java.bytecode.MemberRef;
import com.miretra.lang.java.bytecode.MethodInfo;
import com.miretra.lang.java.bytecode.MethodRef;
import com.miretra.lang.java.classpath.ClassFileEntry;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads class files compiled here (a sealed interface, a class, an inner class) the way the model
 * builder does: a classpath entry lists them, the bytecode reader turns each into a class with members and
 * references.
 */
class ClassReadingTest {

	@TempDir
	static Path dir;

	/**
	 * Class files of the compiled folder keyed by class reference, filled once in compile and only
	 * read afterwards.
	 */
	static Map<ClassRef, ClassFileEntry> classes;

	@BeforeAll
	static void compile() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/p"));
		Files.writeString(src.resolve("Shape.java"), "package p; public sealed interface Shape permits Circle { double area(); }");
		Files.writeString(src.resolve("Circle.java"), String.join("\n",
			"package p;",
			"public final class Circle implements Shape {",
			"  private double r;",
			"  public double area() { return Math.pow(r, 2) * 3; }",
			"  public static class Builder {",
			"    public Circle build() throws java.io.IOException { Runnable t = () -> {}; t.run(); return new Circle(); }",
			"  }",
			"}"));
		File out = Files.createDirectories(dir.resolve("classes")).toFile();
		// getSystemJavaCompiler needs a JDK; a zero result means both sources compiled into the
		// classes folder.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
			src.resolve("Shape.java").toString(), src.resolve("Circle.java").toString());
		assertEquals(0, rc);

		// The ClassRef cache is static, so it is emptied before this read.
		ClassRef.cache.clear();
		Classpath classpath = Classpath.parse(out.getPath(), null);
		ClasspathReader reader = new ClasspathReader(classpath.get(0), classpath.settings);
		// open, read and close run in this order, and the entries are taken before close.
		reader.open();
		reader.read(null);
		classes = reader.getClassEntries();
		reader.close();
	}

	/**
	 * Linear scan by internal name such as p/Circle; an unknown name fails the test with the names
	 * that were listed.
	 */
	private static ClassInfo read(String name) throws Exception {
		for (Map.Entry<ClassRef, ClassFileEntry> e : classes.entrySet()) {
			if (e.getKey().getClassName().equals(name)) {
				return BytecodeReaders.instance.get().getReader().read(e.getValue());
			}
		}
		throw new AssertionError(name + " not listed in " + classes.keySet());
	}

	private static List<String> names(ClassRef[] refs) {
		List<String> names = new ArrayList<>();
		for (ClassRef ref : refs) {
			names.add(ref.getClassName());
		}
		return names;
	}

	@Test
	void entryListsEveryClassFile() {
		// Shape, Circle and Circle$Builder; the lambda in build does not get a class file of its
		// own.
		assertEquals(3, classes.size());
	}

	@Test
	void archiveEntryListsItsClassFiles() throws Exception {
		File jar = dir.resolve("shapes.jar").toFile();
		Path out = dir.resolve("classes");
		// Copies the three class files from the folder into a jar under their package paths.
		try (JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : List.of("p/Shape.class", "p/Circle.class", "p/Circle$Builder.class")) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(out.resolve(name)));
			}
		}
		Classpath classpath = Classpath.parse(jar.getPath(), null);
		ClasspathReader reader = new ClasspathReader(classpath.get(0), classpath.settings);
		reader.open();
		reader.read(null);
		List<String> names = new ArrayList<>();
		ClassFileEntry builderFile = null;
		for (Map.Entry<ClassRef, ClassFileEntry> e : reader.getClassEntries().entrySet()) {
			names.add(e.getKey().getClassName());
			if (e.getKey().getClassName().equals("p/Circle$Builder")) {
				builderFile = e.getValue();
			}
		}
		// The Builder entry is read while the archive reader is still open.
		ClassInfo builder = BytecodeReaders.instance.get().getReader().read(builderFile);
		reader.close();
		// Sorted so the check does not rest on the map's iteration order.
		assertEquals(List.of("p/Circle", "p/Circle$Builder", "p/Shape"), names.stream().sorted().toList());
		assertEquals("p/Circle$Builder", builder.getClassRef().getClassName());
	}

	@Test
	void interfaceAndClassWithSupertypesAndMembers() throws Exception {
		ClassInfo shape = read("p/Shape");
		assertTrue(shape.isInterface());
		assertEquals("area", shape.getMethod(0).getName());
		// area is abstract in the interface, so it has no code.
		assertNull(shape.getMethod(0).getCode());

		ClassInfo circle = read("p/Circle");
		assertFalse(circle.isInterface());
		// Circle names no superclass, so the class file gives Object.
		assertEquals("java/lang/Object", circle.getSuperclass().getClassName());
		assertEquals(List.of("p/Shape"), names(circle.getInterfaces()));
		assertEquals(1, circle.getFieldCount());
		assertEquals("r", circle.getField(0).getName());
		// A primitive field type comes back under its Java keyword.
		assertEquals("double", circle.getField(0).getType().getClassName());
	}

	@Test
	void methodCodeGivesDependencies() throws Exception {
		ClassInfo circle = read("p/Circle");
		MethodInfo area = null;
		for (int i = 0; i < circle.getMethodCount(); i++) {
			if (circle.getMethod(i).getName().equals("area")) {
				area = circle.getMethod(i);
			}
		}
		assertNotNull(area.getCode());
		assertTrue(area.getCode().getSize(true) >= area.getCode().getSize(false));
		List<String> calls = new ArrayList<>();
		// Only method references are kept, as owner.name, so Math.pow shows up from the call in
		// area.
		for (MemberRef ref : area.getCode().getReferences().toArray()) {
			if (ref instanceof MethodRef) {
				calls.add(ref.getOwner().getClassName() + "." + ((MethodRef) ref).getName());
			}
		}
		assertTrue(calls.contains("java/lang/Math.pow"), calls.toString());
	}

	@Test
	void innerClassRefersToOuterAndThroughLambda() throws Exception {
		ClassInfo builder = read("p/Circle$Builder");
		assertTrue(builder.getClassRef().isInner());
		assertEquals("p/Circle", builder.getClassRef().getOuter().getClassName());

		MethodInfo build = null;
		for (int i = 0; i < builder.getMethodCount(); i++) {
			if (builder.getMethod(i).getName().equals("build")) {
				build = builder.getMethod(i);
			}
		}
		assertEquals(List.of("java/io/IOException"), names(build.getExceptions()));
		assertEquals("p/Circle", build.getReturnType().getClassName());
		// new Circle() compiles to a direct constructor call, while the lambda body is a synthetic
		// method named with a lambda$ prefix and reached through invokedynamic, so its reference
		// is not direct.
		boolean direct = false, lambda = false;
		for (MemberRef ref : build.getCode().getReferences().toArray()) {
			if (ref instanceof MethodRef && ((MethodRef) ref).getName().equals("<init>")
				&& ref.getOwner().getClassName().equals("p/Circle")) {
				direct = ((MethodRef) ref).isDirect();
			}
			if (ref instanceof MethodRef && ((MethodRef) ref).getName().startsWith("lambda$")) {
				lambda = !((MethodRef) ref).isDirect();
			}
		}
		assertTrue(direct, "constructor call is direct");
		assertTrue(lambda, "lambda body is reached indirectly");
	}
}
