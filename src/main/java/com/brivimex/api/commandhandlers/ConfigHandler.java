/*
 * Adapts the current-generation CollectBuildHandler to the first dispatcher generation without
 * adding behaviour.
 */
package com.brivimex.api.commandhandlers;

/**
 * "collectBuild": a build looked up by its id, with the issues asked for.
 */
public class ConfigHandler extends DelegatingHandler {

	public ConfigHandler() {
		super(new com.brivimex.api.handlers2.CollectBuildHandler());
	}
}
