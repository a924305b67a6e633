package com.miretra.foundation.xb;

/**
 * An item of the model that a view node stands for.
 */
public interface XbItem extends KeyedEntity {
}
