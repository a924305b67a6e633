package com.miretra.util.properties;

/**
 * Told when a setting it depends on has changed.
 */
public interface Listener {

	/** @param source who made the change (may be null) @param changed what changed */
	void onChange(Object source, Object changed);
}
