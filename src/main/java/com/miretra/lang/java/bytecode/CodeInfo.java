/*
 * Holds one method's instruction count, code length in bytes, cyclomatic complexity and the
 * references its body makes, as measured by BytecodeReaders.Reader.
 */
package com.miretra.lang.java.bytecode;

/**
 * What the code of a method holds: its size, complexity and the references it makes.
 */
public class CodeInfo {

	private final int
		instructions,
		bytes,
		complexity;

	private final MemberRefs
		references;

	public CodeInfo(int instructions, int bytes, int complexity, MemberRefs references) {
		this.instructions = instructions;
		this.bytes = bytes;
		this.complexity = complexity;
		this.references = references;
	}

	/**
	 * With full false the number of instructions; with full true the length of the code in bytes.
	 */
	public int getSize(boolean full) {
		// bytes is 0 when the reader found no Code attribute length for the method, so a full size
		// of 0 need not mean the code is empty.
		return full ? bytes : instructions;
	}

	/**
	 * Cyclomatic complexity: one, plus one per branch target, exception handler and switch case.
	 */
	public int getComplexity() {
		return complexity;
	}

	public MemberRefs getReferences() {
		return references;
	}
}
