/*
 * Adapts the current-generation ProjectSavedHandler to the first dispatcher generation without
 * changes.
 */
package com.brivimex.api.commandhandlers;

/**
 * "projectSaved": rebuilds the saved project and broadcasts the result.
 */
public class StatusHandler extends DelegatingHandler {

	public StatusHandler() {
		super(new com.brivimex.api.handlers2.ProjectSavedHandler());
	}
}
