/*
 * Adapts the current-generation GetConfigHandler to the first dispatcher generation without
 * changes.
 */
package com.brivimex.api.commandhandlers;

/**
 * "getConfig": the configuration of the project.
 */
public class ProjectHandler extends DelegatingHandler {

	public ProjectHandler() {
		super(new com.brivimex.api.handlers2.GetConfigHandler());
	}
}
