/*
 * Defines one client view of the model, kept under its view id. It takes a build result and an
 * incremental flag, computes build issues against its levelized structure map, renders itself as
 * JSON with display options, and runs view commands, with their outcome returned as a
 * CommandResult.
 */
package com.brivimex.api.view;

import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.data.BuildResult;
import com.miretra.foundation.levelizing.LevelizedStructureMap;

import java.util.Map;

/**
 * One view of the model the server keeps for its clients (a codemap), under its view id; it is
 * rendered to JSON for the viewer and works out the issues of the build it shows.
 */
public interface ViewModel {

	/**
	 * This is the id that ModelViewProvider.getViewModel looks the view up by.
	 */
	int getVid();

	/**
	 * The depth of the layering the view is restricted to, or -1 for the whole model.
	 */
	int getSpotlightDepth();

	void setIncremental(boolean incremental);

	void setBuildResult(BuildResult build);

	LevelizedStructureMap getStructureMap();

	BuildResult calculateBuildIssues(boolean clean, GetBuildIssuesCommand command);

	/**
	 * The view as JSON, with the given display options.
	 */
	String render(Map options);

	/**
	 * Runs a view command (expand, slice, find...) on the view with the given display options.
	 */
	CommandResult handleCommand(ServerCommand command, Map<String, String> options);
}
