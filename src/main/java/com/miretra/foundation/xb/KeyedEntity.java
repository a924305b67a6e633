/*
 * A single key getter, extended by both Element and Extension.
 */
package com.miretra.foundation.xb;

/**
 * Anything in the model that is found by a key.
 */
public interface KeyedEntity {

	Object getKey();
}
