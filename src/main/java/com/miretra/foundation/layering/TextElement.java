package com.miretra.foundation.layering;

/**
 * An element of a diagram that stands for plain text (a name or a note) rather than a cell; its
 * tooltip is its text.
 */
public interface TextElement extends LayeredObject {
}
