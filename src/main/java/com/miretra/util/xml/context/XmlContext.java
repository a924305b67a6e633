package com.miretra.util.xml.context;

/**
 * The context an XML-configured view is built in (the frame that holds it).
 */
public interface XmlContext {
}
