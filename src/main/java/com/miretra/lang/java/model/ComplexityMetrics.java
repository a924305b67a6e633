/*
 * Immutable holder of figures for one method, computed elsewhere: its references, its instruction
 * count, and two cyclomatic complexity counts that differ only in how a switch is counted.
 */
package com.miretra.lang.java.model;

/**
 * Size and complexity of a method body, with the references its code makes.
 */
public class ComplexityMetrics {

	private final ReferenceSet
		references;

	/**
	 * Stored as given; the constructor checks no ranges.
	 */
	private final int
		instructionCount,
		complexCC,
		cyclomaticCC;

	public ComplexityMetrics(ReferenceSet references, int instructionCount, int complexCC, int cyclomaticCC) {
		this.references = references;
		this.instructionCount = instructionCount;
		this.complexCC = complexCC;
		this.cyclomaticCC = cyclomaticCC;
	}

	/**
	 * The references made by the method's code.
	 */
	public ReferenceSet getReferences() {
		return references;
	}

	public int getInstructionCount() {
		return instructionCount;
	}

	/**
	 * Cyclomatic complexity counting every case of a switch.
	 */
	public int getComplexCC() {
		return complexCC;
	}

	/**
	 * Cyclomatic complexity counting a switch once.
	 */
	public int getCyclomaticCC() {
		return cyclomaticCC;
	}
}
