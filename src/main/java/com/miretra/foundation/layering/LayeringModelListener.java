package com.miretra.foundation.layering;

/**
 * Told by the edit manager of a diagram ({@link LayeringModel#getEditManager()}) of each edit run
 * on the diagram.
 */
public interface LayeringModelListener extends EditListener {
}
