/*
 * Abstract FileResource base whose legacy flag is set only by the constructor and read through
 * isLegacyMode; subclasses cannot change it.
 */
package com.miretra.util.core;

import com.miretra.util.files.FileResource;

/**
 * Base of the components that stand for an opened file (project, snapshot). Legacy mode shows
 * the content the way older versions did.
 */
public abstract class BaseComponent implements FileResource {

	private boolean legacyMode;

	protected BaseComponent(boolean legacyMode) {
		this.legacyMode = legacyMode;
	}

	public boolean isLegacyMode() {
		return legacyMode;
	}

}
