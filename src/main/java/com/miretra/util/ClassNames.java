/*
 * Gives an object's class name without its package by handing the object to
 * NameUtils.getShortName.
 */
package com.miretra.util;

/**
 * Short names of objects' classes.
 */
public class ClassNames {

	/** The name of the object's class without its package (inner classes keep their '$' part). */
	public static String shortName(Object o) {
		return NameUtils.getShortName(o);
	}
}
