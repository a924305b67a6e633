package com.miretra.foundation.layering;

/**
 * An object that a layering diagram control can show, select and reveal: the type by which the
 * diagram widget refers to the items of a diagram.
 */
public interface LayeringControlI {
}
