/*
 * A factory interface whose one method by default returns a new plain DiagramPainter on each call.
 */
package com.miretra.widgets.layering;

/**
 * Makes the user interface pieces of a diagram widget; by default the plain cell painter.
 */
public interface DiagramUIFactory {

	default DiagramPainter createPainter() {
		return new DiagramPainter();
	}
}
