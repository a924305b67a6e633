package com.miretra.foundation.xb;

/**
 * An extension that is itself an element of the model graph.
 */
public interface ExtensionElement extends Extension, Element {
}
