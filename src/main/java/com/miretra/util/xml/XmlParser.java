/*
 * Static entry that forwards to XmlParsing. Its InputSource form converts a read failure into a
 * SAXException wrapping the IOException, so callers handle a single exception type.
 */
package com.miretra.util.xml;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entry to {@link XmlParsing} under the name some readers use.
 */
public class XmlParser {

	/** Parses the XML file at the given path. */
	public static void parse(String path, XmlHandler handler) throws SAXException, IOException {
		XmlParsing.parse(path, handler);
	}

	/** Parses XML from a source; a failure to read it comes as a SAXException. */
	public static void parse(InputSource source, XmlHandler handler) throws SAXException {
		try {
			XmlParsing.parse(source, handler);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
