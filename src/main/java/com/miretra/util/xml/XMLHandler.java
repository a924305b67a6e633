package com.miretra.util.xml;

/**
 * An {@link XmlHandler} (the name used by some of the readers).
 */
public interface XMLHandler extends XmlHandler {
}
