/*
 * Callback pair that XmlParsing calls in document order: startElement for each opening tag with
 * its attributes, endElement when that element closes.
 */
package com.miretra.util.xml;

import com.miretra.util.properties.PropertyMap;

/**
 * Receives the elements of an XML document read by {@link XmlParsing}: the start of each element
 * with its attributes, then its end. An exception thrown here stops the parse and reaches the
 * caller wrapped in a SAXException.
 */
public interface XmlHandler {

	void startElement(String name, PropertyMap attributes) throws Exception;

	void endElement(String name) throws Exception;
}
