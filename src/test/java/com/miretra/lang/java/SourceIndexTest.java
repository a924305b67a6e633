/*
 * Checks two source indexes against small Java sources held in strings. SourceTypeIndex parses a
 * stream and finds types by internal names: slashes between packages, $ for nested classes and $1
 * for the first anonymous class. Its members are found by MemberSignature with parameter types in
 * the fully qualified form that bytecode uses. SourceIndex is built from a source root, a class
 * name and a stream, and offers suffix and class lookups. Each test checks 1-based line numbers
 * against the line numbers noted beside the source text.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miretra.classref.ClassName;
import com.miretra.jclass.SourceIndex;
import com.miretra.lang.java.parse.SourceTypeIndex;
import com.miretra.util.MemberSignature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The source index finds the line of each class (nested and anonymous ones by their class file
 * names) and of each member, matching parameter types as the bytecode names them.
 */
class SourceIndexTest {

	/**
	 * Lines are joined with "\n", so the trailing line numbers, counted from 1, match the numbers
	 * the index reports.
	 */
	private static final String SOURCE = String.join("\n",
		"package p.q;",                                   // 1
		"",                                               // 2
		"/** A shape. */",                                // 3
		"public class Circle {",                          // 4
		"  private int r;",                               // 5
		"  /** Scales. */",                               // 6
		"  public void scale(String how, int[] by) {",    // 7
		"    Runnable x = new Runnable() {",              // 8
		"      public void run() {}",                     // 9
		"    };",                                         // 10
		"  }",                                            // 11
		"  interface Inner {",                            // 12
		"    void go();",                                 // 13
		"  }",                                            // 14
		"}");                                             // 15

	@Test
	void typesAndMembersByLine() {
		SourceTypeIndex index = new SourceTypeIndex(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.UTF_8)));

		SourceTypeIndex.TypeNode circle = index.findType(TypeName.of("p/q/Circle"));
		assertNotNull(circle);
		assertEquals(4, circle.line);
		// The nested interface is found as Circle$Inner at its declaration line.
		assertEquals(12, index.findType(TypeName.of("p/q/Circle$Inner")).line);
		assertEquals(8, index.findType(TypeName.of("p/q/Circle$1")).line);

		// A field is matched by its name and its type alone.
		assertEquals(5, circle.findMember(new MemberSignature("r", "int")).line);
		// The source writes String, but the signature must say java.lang.String, as the class file
		// would; int[] stays as written.
		SourceTypeIndex.MemberNode scale = circle.findMember(
			new MemberSignature("scale", "void", new String[] { "java.lang.String", "int[]" }));
		assertEquals(7, scale.line);
		// The comment is kept verbatim, delimiters included.
		assertEquals("/** Scales. */", scale.comment);
	}

	@Test
	void packageOfOneName() {
		SourceTypeIndex index = new SourceTypeIndex(new ByteArrayInputStream(
			"package p;\n\npublic class Dot {\n}".getBytes(StandardCharsets.UTF_8)));

		assertEquals(3, index.findType(TypeName.of("p/Dot")).line);
	}

	/**
	 * The class-file side's index and the source viewer's: a class or parameter type is found by
	 * its whole simple name, not by one that merely ends with it (Inner is not MyInner, Map is
	 * not HashMap).
	 */
	@Test
	void namesMatchWholeNotByTrailingText(@TempDir Path dir) throws Exception {
		String source = String.join("\n",
			"package p;",                                     // 1
			"import java.util.*;",                            // 2
			"public class Shapes {",                          // 3
			"  class Inner { }",                              // 4
			"  class MyInner { }",                            // 5
			"  interface Store {",                            // 6
			"    void put(Map m);",                           // 7
			"    void put(HashMap m);",                       // 8
			"  }",                                            // 9
			"}");                                             // 10
		// The temp directory serves as the source root; "Shapes" names the class whose source the
		// stream supplies.
		SourceIndex index = new SourceIndex(new String[] { dir.toString() }, "Shapes",
			new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));

		// MyInner also ends with "Inner"; only the class whose whole simple name is Inner may be
		// returned.
		assertEquals("Inner", index.findClassBySuffix("Inner").simpleName);
		SourceIndex.ClassEntry store = index.classFor(ClassName.forInternalName("p/Shapes$Store"));
		assertEquals(8, store.findMember(new MemberSignature("put", "void", new String[] { "java.util.HashMap" })).line);

		// the source viewer's index, given the same source and member
		SourceTypeIndex viewer = new SourceTypeIndex(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));
		// The same class and overload are looked up through the viewer's index, which must give
		// the same line.
		assertEquals(8, viewer.findType(TypeName.of("p/Shapes$Store")).findMember(new MemberSignature("put", "void", new String[] { "java.util.HashMap" })).line);
	}
}
