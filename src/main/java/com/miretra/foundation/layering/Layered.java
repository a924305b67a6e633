package com.miretra.foundation.layering;

/**
 * Anything of a layered structure that an element can be moved to or can contain: packages,
 * layers and elements.
 */
public interface Layered {
}
