package com.miretra.foundation.diagram;

/**
 * What a graph view is shown in; label texts are made for it.
 */
public interface GraphContext {
}
