/*
 * A source element with a key that reports whether the last build modified it or removed it.
 */
package com.miretra.foundation.xb;

/**
 * An element of a model that a rebuild can change: it knows whether the last build modified or
 * removed it.
 */
public interface XbElement extends SourceElement, KeyedEntity {

	boolean isModified();

	boolean isRemoved();
}
