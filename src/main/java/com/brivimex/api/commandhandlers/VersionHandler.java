/*
 * Adapts the current-generation ViewDelegator to the first dispatcher generation without adding
 * any behaviour.
 */
package com.brivimex.api.commandhandlers;

/**
 * The view commands (create a view, find in it, its xbase and the rest), answered from the model.
 */
public class VersionHandler extends DelegatingHandler {

	public VersionHandler() {
		super(new com.brivimex.api.handlers2.ViewDelegator());
	}
}
