/*
 * Adapts the current-generation GetBuildIssuesHandler to the first dispatcher generation without
 * adding any behaviour.
 */
package com.brivimex.api.commandhandlers;

/**
 * "getBuildIssues": the issues of a known build, chosen by the command's flags.
 */
public class RestructureHandler extends DelegatingHandler {

	public RestructureHandler() {
		super(new com.brivimex.api.handlers2.GetBuildIssuesHandler());
	}
}
