/*
 * An event in a graph view, known only by its source object; NodeEvent implements both this and
 * DiagramEvent.
 */
package com.miretra.foundation.diagram;

/**
 * Something that happened in a graph view.
 */
public interface GraphEvent {

	Object getSource();
}
