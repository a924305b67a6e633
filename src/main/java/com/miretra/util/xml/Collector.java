package com.miretra.util.xml;

/**
 * Adds one kind of content to an {@link XmlSource}.
 */
public abstract class Collector {

	public abstract void process(XmlSource source);
}
