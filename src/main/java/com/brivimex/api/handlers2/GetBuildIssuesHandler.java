/*
 * Answers "getBuildIssues" by looking up the build with the requested id and collecting its
 * issues, using the incoming command itself as the issue selection. The issues are wrapped in a
 * GetBuildIssuesResponse and sent as JSON.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.commandLine.CommandLineException;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.data.BuildIssues;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.GetBuildIssuesResponse;
import com.brivimex.api.responders.ICommandResponse;

public class GetBuildIssuesHandler extends CommandHandler {

    @Override
    public boolean accepts(ServerCommand command) {
        if ("getBuildIssues".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException {
        GetBuildIssuesCommand bic = ((GetBuildIssuesCommand) command);
        // Starts with an empty BuildIssues so an unknown build id still gets a reply, just without
        // issues.
        BuildIssues issuesToSend = new BuildIssues();

        BuildResult res = LicenseManager.getInstance().findBuild(bic.getBid());
        if (res != null) {
            // The command is passed as the selection, so its own flags decide which issues come
            // back, while collection itself is always requested.
            issuesToSend = LicenseManager.getInstance().collectIssues(res.getBid(), true, bic).getBuildIssues();
        }

        GetBuildIssuesResponse biresp = new GetBuildIssuesResponse();
        biresp.setBuildIssues(issuesToSend);

        response.send(JsonUtilities.toJson(biresp));
        HeadwayLogger.info("Build issues sent.");
    }
}
