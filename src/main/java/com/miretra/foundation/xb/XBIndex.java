package com.miretra.foundation.xb;

/**
 * An element of a model used as the key of an item in a saved list (such as an offenders file);
 * lists match items by the element's own key.
 */
public interface XBIndex extends KeyedEntity {
}
