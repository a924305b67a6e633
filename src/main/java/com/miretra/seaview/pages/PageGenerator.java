/*
 * A summary report context that always echoes progress steps to its output stream.
 */
package com.miretra.seaview.pages;

import java.io.PrintStream;

import org.jdom2.Element;

/**
 * The page context of a headless report operation: the report's root element, the stream its
 * progress is echoed to, and the language pack and project spec the operation sets on it.
 */
public class PageGenerator extends ReportModel {

	public PageGenerator(Element root, PrintStream out) {
		super(root, out, true);
	}
}
