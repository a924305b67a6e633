/*
 * Abstract base whose single method turns an object into its text for the format.
 */
package com.miretra.util.format;

/**
 * One part of a name format, which gives its text for an object.
 */
public abstract class FormatElement {

	public abstract String format(Object o);
}
