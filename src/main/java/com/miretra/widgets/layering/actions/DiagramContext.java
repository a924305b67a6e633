package com.miretra.widgets.layering.actions;

/**
 * The host a diagram widget works for (the window or tool that shows the diagram); the widget's
 * model keeps it for the host's handlers.
 */
public interface DiagramContext {
}
