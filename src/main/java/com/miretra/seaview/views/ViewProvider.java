/*
 * Gives access to the Viewer that shows this part's view.
 */
package com.miretra.seaview.views;

/**
 * A part of the client that shows a view through a {@link Viewer}.
 */
public interface ViewProvider {

	Viewer getViewer();
}
