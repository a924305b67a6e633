/*
 * Callback SourceViewerManager uses to hide viewers and show source.
 */
package com.miretra.seaview.browser;

public interface SourceViewerListener {

	public void setVisible(boolean on);

	public void showSource(ViewerState state);
}
