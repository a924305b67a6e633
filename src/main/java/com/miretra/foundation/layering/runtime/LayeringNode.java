package com.miretra.foundation.layering.runtime;

/**
 * A layering held by a runtime container (a top-level node of the runtime structure).
 */
public interface LayeringNode {
}
