/*
 * Lets callers name any layering diagram without knowing its concrete kind.
 */
package com.miretra.foundation.layering;

/**
 * A layering diagram as seen from outside its system: a named diagram, be it the definition of
 * a system or the runtime layering built from it.
 */
public interface Layering {

	String getName();
}
