package com.miretra.foundation.layering;

/**
 * The transfer form of a dragged layer together with the layers nested below it; a drop target
 * accepts a data flavor whose representation class is of this type.
 */
public interface LayerHierarchy {
}
