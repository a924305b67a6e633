/*
 * Handles "build" in two steps through LicenseManager. It first runs a build of the command's
 * project file, then collects issues for the build id that build returned. The populated result is
 * wrapped in a BuildResponse and sent as JSON. The response object is also handed to the build
 * call, so it is shared with the build step and used again for the final send.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.commandLine.CommandLineException;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.BuildCommand;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.BuildResponse;
import com.brivimex.api.responders.ICommandResponse;

public class BuildHandler extends CommandHandler {

    @Override
    public boolean accepts(ServerCommand command) {
        if ("build".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException {
        BuildCommand buildCommand = ((BuildCommand) command);
        String hspFile = buildCommand.getHspFile();
        String buildType = buildCommand.getParsingType();
        // The build is given the project file, the parsing type, the literal true, and the
        // request's clear-new and apply-actions choices.
        BuildResult result = LicenseManager.getInstance().build(hspFile, buildType, true, buildCommand.getClearNew(), buildCommand.isApplyActions(), response);

        // Six flags of the issue selection are fixed to true and the last one comes from the
        // request's deep fat and tangles choice; isCalculateIssues decides whether issues are
        // gathered at all.
        BuildResult populatedResult = LicenseManager.getInstance().collectIssues(result.getBid(), buildCommand.isCalculateIssues(), new GetBuildIssuesCommand(result.getBid(), true, true, true, true, true, true, buildCommand.isDoDeepFatAndTangles()));

        BuildResponse buildResponse = new BuildResponse(populatedResult);
        response.send(JsonUtilities.toJson(buildResponse));

        HeadwayLogger.info("Build result sent.");
    }
}
