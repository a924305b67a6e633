/*
 * Adapts the current-generation LogHandler to the first dispatcher generation without changes.
 */
package com.brivimex.api.commandhandlers;

/**
 * "log": writes a client's message to the log.
 */
public class ModelHandler extends DelegatingHandler {

	public ModelHandler() {
		super(new com.brivimex.api.handlers2.LogHandler());
	}
}
