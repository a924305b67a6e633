package com.miretra.util.xml.scope;

/**
 * The scope an XML-configured frame is built in (the frame that holds it).
 */
public interface XmlScope {
}
