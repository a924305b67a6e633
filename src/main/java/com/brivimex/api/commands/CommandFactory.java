/*
 * Turns JSON text into typed command and response objects in two passes. The first pass parses
 * into the base type only to read the name. The second pass parses the same text again into the
 * concrete class chosen by that name. Commands are matched against a static array of prototype
 * instances by getCommandName, and responses by a switch on getCmdResponseFor. The class keeps no
 * per-call state.
 */
package com.brivimex.api.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.responders.BuildResponse;
import com.brivimex.api.responders.GetBuildIssuesResponse;
import com.brivimex.api.responders.ProjectSavedResponse;
import com.brivimex.api.responders.ServerResponse;
import com.brivimex.api.responders.UserMessageResponse;

public class CommandFactory {
	
	/**
	 * Prototypes used only for their name and class; each constructor fixes the name. Names not
	 * listed here, such as "destroyView", "listView" or "check_architecture", come back as plain
	 * ServerCommand objects.
	 */
	private static ServerCommand[] commands = { 
		new FindByRealNameCommand(),
		new SlicingCommand(), 
		new ExpandCommand(),
		new CollapseCommand(),
		new GetConfigCommand(), 
		new CreateViewCommand(), 
		new CreateArchViewCommand(), 
		new RefreshCommand(),
		new GetXBaseCommand(),
		new GroupingCommand(),
		new PartitionCommand(),
		new FindByIdsCommand(),
		new SpotlightByRelationshipCommand(),
		new BuildCommand(),
		new GetBuildIssuesCommand(),
		new ProjectSavedCommand(),
		new LogCommand(),
		new ActionsCommand(),
		new CheckServerLicenseCommand(),
		new StopServerCommand(),
		new InitialServerHandshakeCommand(),
		new CollectBuildCommand(),
		new PublishCommand(),
		new ReportSummaryCommand(),
		new ReportMetricsCommand(),
		new ReportKeyMeasuresCommand(),
		new GetChildrenCommand(),
		new FindByExpressionCommand(),
		new LMMoveCommand(),
		new LMAddToSpecCommand(),
		new LMRemoveFromSpecCommand(),
		new LMDeleteContentsCommand(),
		new LMSetVisibilityCommand(),
		new LMLevelizeCommand(),
		new LMResetColorsCommand(),
		new LMWrapperCommand(),
		new LMSetNameCommand(),
		new LMSetColorCommand()
	};

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private CommandFactory() {
	}

	
	/**
	 * Returns null when the text parses to nothing or carries no command name, and the base
	 * ServerCommand for an unregistered name. Malformed JSON makes Gson throw rather than return
	 * null.
	 */
	public static ServerCommand generateCommandFromJSON(String cmd) {

		HeadwayLogger.info(" ------- Deserializing Command rxd from viewmodel:" + cmd);
		// A fresh default Gson on each call with no custom adapters, so JSON keys map to field
		// names unless @SerializedName overrides them.
		Gson gson = new GsonBuilder().create();
		ServerCommand command = gson.fromJson(cmd, ServerCommand.class);
		if (command == null || command.getCommandName() == null) return null;
		
		// re-parse as the concrete command class registered for this name
		for (ServerCommand c:commands){
			// The first prototype with a matching name wins. For example, text named "expand" is
			// re-read as an ExpandCommand, so its id field gets filled.
			if (c.getCommandName().equals(command.getCommandName())) {
				command = gson.fromJson(cmd, c.getClass());
				break;
			}
		}

		// Only logs a warning; the caller still receives command unchanged.
		if (command == null || command.getCommandName() == null) {
			HeadwayLogger.warning("Cannot generate ServerCommand from gson");
		}
		return command;
	}
	/**
	 * Uses the same two-pass scheme for responses. Returns null when there is no text or no
	 * cmdResponseFor, and the base ServerResponse after a warning for any name not handled below.
	 */
	public static ServerResponse generateResponseFromJSON(String cmd) {
		Gson gson = new GsonBuilder().create();
		ServerResponse hash = gson.fromJson(cmd, ServerResponse.class);
		if (hash == null || hash.getCmdResponseFor() == null)
			return null;
		ServerResponse response = hash;
		switch (hash.getCmdResponseFor()) {
		// Uses BuildCommand's constant, while the other cases use string literals.
		case BuildCommand.COMMAND_NAME:
			response = gson.fromJson(cmd, BuildResponse.class);
			break;
		case "getBuildIssues":
			response = gson.fromJson(cmd, GetBuildIssuesResponse.class);
			break;
		case "projectSaved":
			response = gson.fromJson(cmd, ProjectSavedResponse.class);
			break;
		case "userMessage":
			response = gson.fromJson(cmd, UserMessageResponse.class);
			break;
		default: 
			HeadwayLogger.warning("S101 comms error: Cannot generate ServerResponse from gson: "+cmd);
			break;
		}

		return response;
	}

}
