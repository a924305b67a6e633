/*
 * Adds addAttribute as one more alias for attribute; all writing behavior comes from XMLPrinter
 * unchanged.
 */
package com.miretra.util.xml;

import java.io.OutputStream;

/**
 * An {@link XMLPrinter} for report files, with addAttribute as the name for attributes.
 */
public class XmlWriter extends XMLPrinter {

	public XmlWriter(OutputStream out) {
		super(out);
	}

	public void addAttribute(String name, Object value) {
		attribute(name, value);
	}
}
