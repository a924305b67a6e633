/*
 * Adapts the current-generation BuildHandler to the first dispatcher generation without changes.
 */
package com.brivimex.api.commandhandlers;

/**
 * "build": builds the model graph of a project.
 */
public class GraphHandler extends DelegatingHandler {

	public GraphHandler() {
		super(new com.brivimex.api.handlers2.BuildHandler());
	}
}
