/*
 * An event in a diagram, known only by its source object.
 */
package com.miretra.foundation.diagram;

/**
 * Something that happened in a diagram.
 */
public interface DiagramEvent {

	Object getSource();
}
