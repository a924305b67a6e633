package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * An element of a layering system that can write itself as XML.
 */
public interface XmlExportable {

	/**
	 * Returns the XML form of this element for the given kind of export.
	 */
	Element toElement(int exportType);
}
