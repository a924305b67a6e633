/*
 * Sets up a SAX parser with no namespace handling and no loading of external DTDs or entities. Its
 * element callbacks are passed on to an XmlHandler, with the attributes turned into a
 * BasicPropertyMap and any handler exception turned into a SAXException.
 */
package com.miretra.util.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.miretra.util.properties.BasicPropertyMap;

/**
 * Reads an XML document with SAX and hands each element, with its attributes as a property map,
 * to an {@link XmlHandler}. External entities are not loaded.
 */
public class XmlParsing {

	/** Parses the XML file at the given path. */
	public static void parse(String path, XmlHandler handler) throws SAXException, IOException {
		// A file URI as system id lets the parser resolve relative references against the file's
		// own location.
		InputSource source = new InputSource(new File(path).toURI().toString());
		parse(source, handler);
	}

	public static void parse(InputSource source, XmlHandler handler) throws SAXException, IOException {
		SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			// A parser that does not recognize one of these features fails here with a
			// SAXException subclass from setFeature, so parsing never starts with them unset.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		parser.parse(source, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				BasicPropertyMap map = new BasicPropertyMap();
				for (int i = 0; i < atts.getLength(); i++)
					map.set(atts.getQName(i), atts.getValue(i));
				try {
					// A SAXException passes through unchanged. Any other exception from the
					// handler is wrapped, so the parse stops and reports it as a SAXException.
					handler.startElement(qName, map);
				} catch (SAXException e) {
					throw e;
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				try {
					handler.endElement(qName);
				} catch (SAXException e) {
					throw e;
				} catch (Exception e) {
					throw new SAXException(e);
				}
			}
		});
	}
}
