/*
 * Maps "controller", "application" and "context" to the controller and to the two objects it
 * returns at construction time.
 */
package com.miretra.seaview.browser;

import java.util.HashMap;

/**
 * Properties handed to an action factory for the action backends it serves: the controller, the
 * application and the client context, under those names.
 */
public class ActionProperties extends HashMap<String, Object> {

	/**
	 * The controller must not be null, since both of the other entries are read from it.
	 */
	public ActionProperties(BrowserController controller) {
		put("controller", controller);
		put("application", controller.getApplication());
		put("context", controller.getClientContext());
	}
}
