/*
 * Holds one shared pretty-printing jdom2 outputter for all callers to reuse.
 */
package com.miretra.util.xml;

import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The outputter for files written by headless operations.
 */
public class XmlOutput {

	public static final XMLOutputter OUTPUTTER = new XMLOutputter(Format.getPrettyFormat());
}
