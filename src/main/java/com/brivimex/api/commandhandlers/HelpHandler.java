/*
 * Adapts the current-generation ExecutorHandler to the first dispatcher generation without
 * changes.
 */
package com.brivimex.api.commandhandlers;

/**
 * The report, publish and layering commands, each run by its executor.
 */
public class HelpHandler extends DelegatingHandler {

	public HelpHandler() {
		super(new com.brivimex.api.handlers2.ExecutorHandler());
	}
}
