/*
 * Gives a view its project manager and the region it sits in.
 */
package com.miretra.seaview.browser;

/**
 * Where a view of the browser lives: it tells the view of the life of the open project.
 */
public interface BrowserContext {

	ProjectManager getProjectManager();

	/** The region of the browser this context is. */
	RegionalController getRegion();
}
