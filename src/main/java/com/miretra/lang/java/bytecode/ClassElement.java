package com.miretra.lang.java.bytecode;

/**
 * A part of a class file shown in the class viewer: a method or a field.
 */
public interface ClassElement {

	/**
	 * The text shown for the element.
	 */
	String getLabel();
}
