/*
 * Stores actions by string key in the order they were registered.
 */
package com.miretra.widgets.actions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions by key, for menus and tool bars to find.
 */
public class ActionManager {

	private final Map<String, ManagedAction> actions = new LinkedHashMap<String, ManagedAction>();

	public void register(String key, ManagedAction action) {
		// The key is written to the action before it is stored, so the action knows the key it is
		// found under. Registering a key again replaces the action but keeps the key's original
		// position.
		action.setKey(key);
		actions.put(key, action);
	}

	/** The action of the key, or null. */
	public ManagedAction getAction(String key) {
		return actions.get(key);
	}

}
