package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.ModelLoader;

/**
 * Told when the browser closes its project: before the views are unloaded, and once it is closed.
 */
public interface ProjectCloseListener {

	/** The project of the given loader is about to be closed. */
	public void projectClosing(ModelLoader loader);

	/** The project has been closed; no project is open now. */
	public void projectClosed();

}
