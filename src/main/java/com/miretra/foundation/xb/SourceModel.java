package com.miretra.foundation.xb;

/**
 * A model as loaded from its source, ready to have views built over it.
 */
public interface SourceModel {
}
