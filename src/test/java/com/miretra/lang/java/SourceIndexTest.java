/*
 * Feeds Java source text to SourceTypeIndex and looks up where types and members are declared.
 * Types are asked for by internal names, with $ for nested types and a number for the anonymous
 * class. Members are asked for by a MemberSignature of name, type and qualified parameter types.
 * Each answer carries the line, and a member also carries its doc comment.
 */
package com.miretra.lang.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miretra.lang.java.parse.SourceTypeIndex;
import com.miretra.util.MemberSignature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The source index finds the line of each class (nested and anonymous ones by their class file
 * names) and of each member, matching parameter types as the bytecode names them.
 */
class SourceIndexTest {

	/**
	 * Each trailing comment gives the line number that the assertions below expect.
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
		assertEquals(12, index.findType(TypeName.of("p/q/Circle$Inner")).line);
		// The anonymous Runnable is found as Circle$1 at the line of its new expression.
		assertEquals(8, index.findType(TypeName.of("p/q/Circle$1")).line);

		// A field is matched by its name and type alone.
		assertEquals(5, circle.findMember(new MemberSignature("r", "int")).line);
		// The source writes String, yet the signature needs java.lang.String, as bytecode names
		// it.
		SourceTypeIndex.MemberNode scale = circle.findMember(
			new MemberSignature("scale", "void", new String[] { "java.lang.String", "int[]" }));
		assertEquals(7, scale.line);
		assertEquals("/** Scales. */", scale.comment);
	}

	@Test
	void packageOfOneName() {
		SourceTypeIndex index = new SourceTypeIndex(new ByteArrayInputStream(
			"package p;\n\npublic class Dot {\n}".getBytes(StandardCharsets.UTF_8)));

		assertEquals(3, index.findType(TypeName.of("p/Dot")).line);
	}
}
