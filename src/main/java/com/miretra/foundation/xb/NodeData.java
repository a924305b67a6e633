package com.miretra.foundation.xb;

/**
 * What an entity node of a model holds about its code element; written to and read from XML by an
 * {@link XmlBinding}.
 */
public interface NodeData extends Element {
}
