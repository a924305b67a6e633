/*
 * An unchecked exception whose every instance carries the same fixed message, so callers need not
 * declare it and the message never says which resource failed.
 */
package com.miretra.seaview.browser.windowlets.analysis;

/**
 * Thrown when a page resource (such as the welcome page stylesheet) cannot be found or its
 * location is malformed; the summary view then shows no welcome page.
 */
public class ResourceLoadException extends RuntimeException {

	public ResourceLoadException() {
		super("A page resource could not be loaded");
	}
}
